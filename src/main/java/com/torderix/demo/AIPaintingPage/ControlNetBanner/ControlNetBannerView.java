/*
 * Shows an optional control-image slot for the painting page. The slot has a title line and then
 * either a tap-to-add view or the chosen image with a red delete button. The settings and the
 * bitmap live in two fields. updateControlNet replaces both and reruns makeConstraint, which lays
 * out all four children and decides which are visible from whether the bitmap is null. Tapping the
 * add or image view calls the activity's showControlNetViewActivity, and delete resets both fields
 * to their defaults.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AIPaintingPage.AIPaintingActivity;
import com.torderix.demo.AIPaintingPage.AIPaintingToolView;
import com.torderix.demo.AIPaintingPage.AddImageDrawView;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundTextView;

public class ControlNetBannerView extends ConstraintLayout {

    public TextView titleView;
    public AddImageDrawView addDrawView;
    public ImageView imageView;
    public RoundBackgroundTextView deleteView;

    /**
     * Null until setAIPaintingActivity is called, and both click handlers on the add and image
     * views dereference it, so it must be set before the user can tap them.
     */
    public AIPaintingActivity activity;
    /**
     * Starts as a default ControlNetInfo, so getControlNetInfo has something to copy before
     * updateControlNet ever runs; the delete button restores this same default state.
     */
    public ControlNetInfo controlNetInfo = new ControlNetInfo();
    /**
     * Null means no control image is chosen; makeConstraint reads it to decide which views show.
     */
    public Bitmap controlBitmap;

    /**
     * Rebuilds every child's constraints from a new set and then sets visibility, so it must run
     * after any change to controlBitmap or to the delete text. It reads the child ids assigned in
     * the constructor, so it can only run once all four children exist.
     */
    public void makeConstraint(){
        Context context = this.getContext();

        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(this.titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(this.titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(this.titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(this.titleView.getId(), ConstraintTool.dpToPx(40,context));



        constraintSet.connect(this.addDrawView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, context));
        constraintSet.connect(this.addDrawView.getId(), ConstraintSet.TOP, this.titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainWidth(this.addDrawView.getId(), ConstraintTool.dpToPx(80, context));
        constraintSet.constrainHeight(this.addDrawView.getId(), ConstraintTool.dpToPx(80, context));




        // imageView receives the same calls, references and 80 dp sizes as addDrawView; the
        // visibility switch at the end of this method leaves only one of the two shown.
        constraintSet.connect(this.imageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,context));
        constraintSet.connect(this.imageView.getId(), ConstraintSet.TOP, this.titleView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0,context));
        constraintSet.constrainWidth(this.imageView.getId(), ConstraintTool.dpToPx(80, context));
        constraintSet.constrainHeight(this.imageView.getId(), ConstraintTool.dpToPx(80, context));


        // The delete button is as wide as its text plus padding
        TextPaint textPaint = this.deleteView.mMsgTextView.getPaint();
        // The width follows the current text: if the text measures 50 px and dpToPx(30, context)
        // returns 90, textWidth becomes 140.
        int textWidth = (int)textPaint.measureText(this.deleteView.mMsgTextView.getText().toString());
        textWidth = textWidth + ConstraintTool.dpToPx(30,context);
        constraintSet.connect(this.deleteView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(90,context));
        constraintSet.constrainWidth(this.deleteView.getId(),textWidth);
        // imageView's id is the reference for this call, and the two views also share visibility
        // below, so the delete button only appears alongside an image.
        constraintSet.centerVertically(this.deleteView.getId(), this.imageView.getId());
        constraintSet.constrainHeight(this.deleteView.getId(),ConstraintTool.dpToPx(25,context));


        constraintSet.applyTo(this);
        this.setConstraintSet(null);


        // With an empty slot only the add view shows. With a bitmap, the image and its delete
        // button show and the add view is GONE, so it takes no layout space.
        if (this.controlBitmap==null){
            this.addDrawView.setVisibility(VISIBLE);
            this.imageView.setVisibility(GONE);
            this.deleteView.setVisibility(GONE);
        }else{
            this.addDrawView.setVisibility(GONE);
            this.imageView.setVisibility(VISIBLE);
            this.deleteView.setVisibility(VISIBLE);
        }

    }


    /**
     * Stores a copy of the settings, so later edits by the caller do not reach this banner; the
     * bitmap is kept by reference. A null controlNetInfo throws before any field changes, while a
     * null bitmap is allowed and switches back to the empty slot.
     */
    public void updateControlNet(ControlNetInfo controlNetInfo, Bitmap controlBitmap) {
        this.controlNetInfo = controlNetInfo.copy();
        this.controlBitmap = controlBitmap;

        this.imageView.setImageBitmap(controlBitmap);
        this.makeConstraint();
    }

    /**
     * Returns a copy, so callers cannot alter the banner's stored settings through the result.
     */
    public ControlNetInfo getControlNetInfo() {
        return this.controlNetInfo.copy();
    }

    public Bitmap get_control_bitmap(){
        return this.controlBitmap;
    }

    /**
     * Children are created and given generated ids first, because makeConstraint at the end looks
     * them up by id and measures the delete text.
     */
    public ControlNetBannerView(Context context) {
        super(context);

        this.titleView = new TextView(context);
        this.titleView.setId(View.generateViewId());
        this.titleView.setText("控制图(ControlNet可选)");
        this.titleView.setTextColor(Color.LTGRAY);
        this.titleView.setTextSize(14);
        this.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.titleView.getPaint().setFakeBoldText(false);
        this.addView(this.titleView);



        this.addDrawView = new AddImageDrawView(context);
        this.addDrawView.setId(View.generateViewId());
        this.addView(this.addDrawView);
        this.addDrawView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showControlNetViewActivity();
            }
        });


        this.imageView = new ImageView(context);
        this.imageView.setId(View.generateViewId());
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(this.imageView);
        this.imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showControlNetViewActivity();
            }
        });


        this.deleteView = new RoundBackgroundTextView(context);
        this.deleteView.setId(View.generateViewId());
        this.deleteView.setBorderColor(Color.RED);
        this.deleteView.mMsgTextView.setText("删除");
        this.deleteView.mMsgTextView.setTextColor(Color.RED);
        this.deleteView.mMsgTextView.setTextSize(12);
        this.deleteView.mMsgTextView.setGravity(Gravity.CENTER);
        this.deleteView.mMsgTextView.getPaint().setFakeBoldText(false);
        this.addView(this.deleteView);
        this.deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes default settings and a null bitmap, which clears the image and, through
                // makeConstraint, brings back the add view.
                updateControlNet(new ControlNetInfo(),null);
            }
        });


        this.makeConstraint();
    }

    public void setAIPaintingActivity(AIPaintingActivity aiPaintingActivity) {
        this.activity = aiPaintingActivity;
    }

    public void setAIPaintingToolView(AIPaintingToolView aiPaintingToolView) {

    }

}
