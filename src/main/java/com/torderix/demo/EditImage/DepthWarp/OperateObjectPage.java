/*
 * Builds a single row for choosing what an edit applies to: a caption, then three radio buttons,
 * each followed by its own caption, labelled near, far and whole. The three radios act as one
 * exclusive group. Each of the six click handlers, on a radio or on its caption, selects exactly
 * one radio, clears the other two, and stops playback on activity if it is running. makeConstraint
 * derives an even gap from the current width and places the seven views left to right. It runs
 * once in the constructor and again from a pre-draw listener whenever the size changes.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.content.Context;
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
import com.torderix.demo.Foundation.RadioButton;

public class OperateObjectPage extends ConstraintLayout {  // 选择操作对象的界面
    /**
     * Never assigned in this class, yet every click handler reads activity.playing, so the owner
     * must set this before the first click reaches the page.
     */
    public EditImageActivity activity = null;
    /**
     * Size recorded at the last relayout; both fields start at 0, so the first pre-draw with a
     * nonzero size always triggers makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    /**
     * Holds the instance that the constructor registers with the view tree observer; only the
     * constructor assigns it.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null; // 设置约束对象.

    public TextView objectLabel = null;
    public RadioButton nearRadio = null; // 操作近景
    public TextView nearLabel = null;

    public RadioButton farRadio = null; // 操作远景
    public TextView farLabel = null;

    public RadioButton wholeRadio = null; // 操作整体
    public TextView wholeLabel = null;

    /**
     * Recomputes the row from the current width and applies it. It reads all seven views and their
     * generated IDs, so it can only run once the constructor has created them, as the
     * constructor's own call does.
     */
    public final void makeConstraint() {
        int objectLabelWidth = 0;
        int nearLabelWidth = 0;
        int farLabelWidth = 0;
        int wholeLabelWidth = 0;

        {
            // Each caption's value is the result of F for that TextView and its paint, truncated
            // to int, plus 2 dp; the same block repeats for all four captions.
            TextPaint paint = this.objectLabel.getPaint();
            objectLabelWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(this.objectLabel, paint);
            objectLabelWidth += ConstraintTool.dpToPx(2, this.getContext());
        }

        {
            TextPaint paint = this.nearLabel.getPaint();
            nearLabelWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(this.nearLabel, paint);
            nearLabelWidth += ConstraintTool.dpToPx(2, this.getContext());
        }

        {
            TextPaint paint = this.farLabel.getPaint();
            farLabelWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(this.farLabel, paint);
            farLabelWidth += ConstraintTool.dpToPx(2, this.getContext());
        }

        {
            TextPaint paint = this.wholeLabel.getPaint();
            wholeLabelWidth = (int) com.torderix.demo.ViewTool.measureTextWidth(this.wholeLabel, paint);
            wholeLabelWidth += ConstraintTool.dpToPx(2, this.getContext());
        }

        int controllerWidth = 0;
        int mode  = ConstraintSet.PARENT_ID;

        // All three radios share this 13 dp width, and the gap formula below counts it three
        // times.
        controllerWidth = ConstraintTool.dpToPx(13, this.getContext());

        // Only four gaps use interval (before the first caption and before each radio), yet the
        // spare width is divided by 5, so one interval's worth is left over at the right. Example:
        // width 1080 px, caption values 150, 80, 80 and 250, radio width 39 px: 1080 - (560 + 117)
        // = 403, and 403 / 5 = 80 by integer division. While getWidth() is still 0, as in the
        // constructor's call, the same numbers give -677 / 5 = -135; the pre-draw listener reruns
        // this once the real width is known.
        int interval = (this.getWidth() - (objectLabelWidth + controllerWidth + nearLabelWidth + controllerWidth
                + farLabelWidth + controllerWidth + wholeLabelWidth)) / 5;
        androidx.constraintlayout.widget.ConstraintSet cset = new androidx.constraintlayout.widget.ConstraintSet();

        {
            // The first view is anchored to the parent (mode) with interval. Each later view is
            // passed with LEFT paired to the previous view's RIGHT, so the order of these blocks
            // is the left-to-right order, and removing a view means re-anchoring the one after it.
            cset.connect(this.objectLabel.getId(), ConstraintSet.LEFT, mode, ConstraintSet.LEFT, interval);
            cset.constrainWidth(this.objectLabel.getId(), objectLabelWidth);
            cset.centerVertically(this.objectLabel.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.objectLabel.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        }

        {
            cset.connect(this.nearRadio.getId(), ConstraintSet.LEFT, this.objectLabel.getId(), ConstraintSet.RIGHT, interval);
            cset.constrainWidth(this.nearRadio.getId(), controllerWidth);
            cset.centerVertically(this.nearRadio.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.nearRadio.getId(), ConstraintTool.dpToPx(30, this.getContext()));
        }

        {
            // A caption follows its radio with a 0 dp offset instead of interval, which is why
            // interval is counted only four times in the gap formula.
            cset.connect(this.nearLabel.getId(), ConstraintSet.LEFT, this.nearRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
            cset.constrainWidth(this.nearLabel.getId(), nearLabelWidth);
            cset.centerVertically(this.nearLabel.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.nearLabel.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        }

        {
            cset.connect(this.farRadio.getId(), ConstraintSet.LEFT, this.nearLabel.getId(), ConstraintSet.RIGHT, interval);
            cset.constrainWidth(this.farRadio.getId(), controllerWidth);
            cset.centerVertically(this.farRadio.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.farRadio.getId(), ConstraintTool.dpToPx(30, this.getContext()));
        }
        {
            cset.connect(this.farLabel.getId(), ConstraintSet.LEFT, this.farRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
            cset.constrainWidth(this.farLabel.getId(), farLabelWidth);
            cset.centerVertically(this.farLabel.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.farLabel.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        }
        {
            cset.connect(this.wholeRadio.getId(), ConstraintSet.LEFT, this.farLabel.getId(), ConstraintSet.RIGHT, interval);
            cset.constrainWidth(this.wholeRadio.getId(), controllerWidth);
            cset.centerVertically(this.wholeRadio.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.wholeRadio.getId(), ConstraintTool.dpToPx(30, this.getContext()));
        }

        {
            cset.connect(this.wholeLabel.getId(), ConstraintSet.LEFT, this.wholeRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this.getContext()));
            cset.constrainWidth(this.wholeLabel.getId(), wholeLabelWidth);
            cset.centerVertically(this.wholeLabel.getId(), ConstraintSet.PARENT_ID);
            cset.constrainHeight(this.wholeLabel.getId(), ConstraintTool.dpToPx(40, this.getContext()));
        }
        // 让配置生效.
        cset.applyTo(this);
        // Clears any constraint set stored on the layout, so a later layout pass does not apply a
        // stored set over the one just applied.
        this.setConstraintSet(null);
    }

    /**
     * Creates the views in row order and gives each a generated ID, because makeConstraint refers
     * to every view only through getId().
     */
    public OperateObjectPage(Context context) {
        super(context);
        // 操作对象.
        this.objectLabel = new TextView(context);
        this.objectLabel.setId(View.generateViewId());
        this.objectLabel.setText("操作对象:");
        this.objectLabel.setTextColor(Color.WHITE);
        this.objectLabel.setTextSize(12.0f);
        this.objectLabel.setGravity(Gravity.CENTER);
        this.addView(this.objectLabel);

        // 近景.
        this.nearRadio = new RadioButton(context);
        this.nearRadio.setId(View.generateViewId());
        // Near is the default choice: it is the only radio selected at construction.
        this.nearRadio.setSelected(true);
        this.addView(this.nearRadio);
        // Each radio and its caption have identical handler bodies, and every handler names all
        // three radios. A change to an option's behaviour must be copied to both of its views, and
        // adding an option means editing all six handlers.
        this.nearRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateObjectPage.this.nearRadio.setSelected(true);
                OperateObjectPage.this.farRadio.setSelected(false);
                OperateObjectPage.this.wholeRadio.setSelected(false);
                // Playback is stopped only when it is running, so a click while stopped makes no
                // call into activity.
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        this.nearLabel = new TextView(context);
        this.nearLabel.setId(View.generateViewId());
        this.nearLabel.setText("近景");
        this.nearLabel.setTextColor(Color.WHITE);
        this.nearLabel.setTextSize(12.0f);
        this.nearLabel.setGravity(Gravity.CENTER);
        this.addView(this.nearLabel);
        this.nearLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateObjectPage.this.nearRadio.setSelected(true);
                OperateObjectPage.this.farRadio.setSelected(false);
                OperateObjectPage.this.wholeRadio.setSelected(false);
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        // 远景.
        this.farRadio = new RadioButton(context);
        this.farRadio.setId(View.generateViewId());
        this.addView(this.farRadio);
        this.farRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateObjectPage.this.nearRadio.setSelected(false);
                OperateObjectPage.this.farRadio.setSelected(true);
                OperateObjectPage.this.wholeRadio.setSelected(false);
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        this.farLabel = new TextView(context);
        this.farLabel.setId(View.generateViewId());
        this.farLabel.setText("远景");
        this.farLabel.setTextColor(Color.WHITE);
        this.farLabel.setTextSize(12.0f);
        this.farLabel.setGravity(Gravity.CENTER);
        this.addView(this.farLabel);
        this.farLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateObjectPage.this.nearRadio.setSelected(false);
                OperateObjectPage.this.farRadio.setSelected(true);
                OperateObjectPage.this.wholeRadio.setSelected(false);
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        // 整体.
        this.wholeRadio = new RadioButton(context);
        this.wholeRadio.setId(View.generateViewId());
        this.addView(this.wholeRadio);
        this.wholeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateObjectPage.this.nearRadio.setSelected(false);
                OperateObjectPage.this.farRadio.setSelected(false);
                OperateObjectPage.this.wholeRadio.setSelected(true);
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        this.wholeLabel = new TextView(context);
        this.wholeLabel.setId(View.generateViewId());
        this.wholeLabel.setText("整体(近景&远景)");
        this.wholeLabel.setTextColor(Color.WHITE);
        this.wholeLabel.setTextSize(12.0f);
        this.wholeLabel.setGravity(Gravity.CENTER);
        this.addView(this.wholeLabel);
        this.wholeLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OperateObjectPage.this.nearRadio.setSelected(false);
                OperateObjectPage.this.farRadio.setSelected(false);
                OperateObjectPage.this.wholeRadio.setSelected(true);
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });


        // Runs while getWidth() is still 0, so the gap computed here is negative until the
        // listener below reruns the layout.
        this.makeConstraint();

        // Registered on this view's observer and kept in preDrawListener; it fires before every
        // draw.
        this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // Rebuilds only when the size differs from the last one recorded, so unchanged
                // frames skip the constraint work. The record is updated after makeConstraint, so
                // it always matches the size the current constraints were built from.
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                // Returning true lets the pending draw go ahead instead of cancelling it.
                return true;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        this.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
        super.onDetachedFromWindow();
    }

}
