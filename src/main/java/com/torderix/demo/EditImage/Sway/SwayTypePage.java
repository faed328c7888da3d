/*
 * Offers three independent toggles for the X, Y and Z axes of the XYZ sway effect, stored as
 * enableX, enableY and enableZ on the current layer's swayKeyFrameInfoXYZ. Unlike a radio group,
 * any number of axes can be on at once. Each radio and its label call the same toggle method,
 * which flips the flag, shows it on the radio, clears all keyframes if any exist, refreshes the
 * XYZ bottom tool view's apply state and then leaves preview mode. makeConstraint centres the
 * layout, and a pre-draw listener reruns it whenever the size changes.
 */
package com.torderix.demo.EditImage.Sway;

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
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.EditImage.Sway_XYZ.SwayBottomToolView_XYZ;
import com.torderix.demo.Foundation.RadioButton;

public class SwayTypePage extends ConstraintLayout {

    /**
     * Must be set before any tap, because the toggle methods reach swayXYZPanel and the preview
     * flag through it.
     */
    public EditImageActivity activity = null;
    public RadioButton xRadio;
    public TextView xLabel;

    public RadioButton yRadio;
    public TextView yLabel;

    public RadioButton zRadio;
    public TextView zLabel;

    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SwayTypePage(Context context) {
        super(context);
        //xRadio
        {
            xRadio = new RadioButton(context);
            xRadio.setId(View.generateViewId());
            // The starting selection (X and Y off, Z on) is not read from the model. Each toggle
            // sets its radio from the flipped flag, so a radio shows the model's value from its
            // first tap on.
            xRadio.setSelected(false);
            this.addView(xRadio);
            xRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleX();
                }
            });
        }
        //xLabel
        {
            xLabel = new TextView(context);
            xLabel.setId(View.generateViewId());
            xLabel.setText("X轴");
            xLabel.setTextColor(Color.WHITE);
            xLabel.setTextSize(12);
            xLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            this.addView(xLabel);
            xLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleX();
                }
            });
        }
        //yRadio
        {
            yRadio = new RadioButton(context);
            yRadio.setId(View.generateViewId());
            yRadio.setSelected(false);
            this.addView(yRadio);
            yRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleY();
                }
            });
        }
        //yLabel
        {
            yLabel = new TextView(context);
            yLabel.setId(View.generateViewId());
            yLabel.setText("Y轴");
            yLabel.setTextColor(Color.WHITE);
            yLabel.setTextSize(12);
            yLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            this.addView(yLabel);
            yLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleY();
                }
            });
        }
        //zRadio
        {
            zRadio = new RadioButton(context);
            zRadio.setId(View.generateViewId());
            zRadio.setSelected(true);
            this.addView(zRadio);
            zRadio.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleZ();
                }
            });
        }
        //zLabel
        {
            zLabel = new TextView(context);
            zLabel.setId(View.generateViewId());
            zLabel.setText("Z轴");
            zLabel.setTextColor(Color.WHITE);
            zLabel.setTextSize(12);
            zLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
            this.addView(zLabel);
            zLabel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleZ();
                }
            });
        }
        // Runs while getWidth() is still 0, so leftPadding stays negative until the pre-draw
        // listener below reruns this with the real width.
        makeConstraint();
        //re-layout whenever the size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener=new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Rebuilds only when width or height differ from the last seen pair; returning
                // true lets drawing continue.
                int currentWidth = getWidth();
                int currentHeight = getHeight();
                if (lastWidth!=currentWidth || lastHeight!=currentHeight){
                    makeConstraint();
                    lastWidth = currentWidth;
                    lastHeight= currentHeight;
                }
                return true;
            }
        });
    }

    /**
     * leftLabelWidth, topLabelWidth and rightLabelWidth hold the X, Y and Z label widths, each
     * rounded to the nearest pixel plus 2dp of slack.
     */
    public final void makeConstraint(){
        ConstraintSet cs = new ConstraintSet();
        TextPaint tp;
        int leftLabelWidth,topLabelWidth,rightLabelWidth;
        {
            tp = xLabel.getPaint(); leftLabelWidth = (int) (tp.measureText(xLabel.getText().toString())+0.5f);
            tp = yLabel.getPaint(); topLabelWidth = (int) (tp.measureText(yLabel.getText().toString())+0.5f);
            tp = zLabel.getPaint(); rightLabelWidth = (int) (tp.measureText(zLabel.getText().toString())+0.5f);

            leftLabelWidth+= ConstraintTool.dpToPx(2,getContext());
            topLabelWidth+= ConstraintTool.dpToPx(2,getContext());
            rightLabelWidth+= ConstraintTool.dpToPx(2,getContext());
        }
        int radioDiameter = ConstraintTool.dpToPx(13,getContext());
        int labelRadioGap = ConstraintTool.dpToPx(5,getContext());
        // Three radios, three labels and two gaps are subtracted from the width, and the remainder
        // is halved. Example with 39 px radios, 15 px gaps, 60 px labels and a 720 px page:
        // content = 3*39 + 3*60 + 2*15 = 327, so leftPadding = (720 - 327) / 2 = 196.
        int leftPadding = (this.getWidth()- (
                radioDiameter
                        +leftLabelWidth
                        +radioDiameter
                        +labelRadioGap
                        +topLabelWidth
                        +radioDiameter
                        +labelRadioGap
                        +rightLabelWidth
        ))/2;
        cs.connect(xRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftPadding); cs.constrainWidth(xRadio.getId(), radioDiameter); cs.centerVertically(xRadio.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(xRadio.getId(), ConstraintTool.dpToPx(30,getContext()));
        // Each label sits directly after its own radio at 0dp; only the links from a label to the
        // next radio use labelRadioGap.
        cs.connect(xLabel.getId(), ConstraintSet.LEFT, xRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext())); cs.constrainWidth(xLabel.getId(), leftLabelWidth); cs.centerVertically(xLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(xLabel.getId(), ConstraintTool.dpToPx(30,getContext()));

        cs.connect(yRadio.getId(), ConstraintSet.LEFT, xLabel.getId(), ConstraintSet.RIGHT, labelRadioGap); cs.constrainWidth(yRadio.getId(), radioDiameter); cs.centerVertically(yRadio.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(yRadio.getId(), ConstraintTool.dpToPx(30,getContext()));
        cs.connect(yLabel.getId(), ConstraintSet.LEFT, yRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext())); cs.constrainWidth(yLabel.getId(), topLabelWidth); cs.centerVertically(yLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(yLabel.getId(), ConstraintTool.dpToPx(30,getContext()));

        cs.connect(zRadio.getId(), ConstraintSet.LEFT, yLabel.getId(), ConstraintSet.RIGHT, labelRadioGap); cs.constrainWidth(zRadio.getId(), radioDiameter); cs.centerVertically(zRadio.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(zRadio.getId(), ConstraintTool.dpToPx(30,getContext()));
        cs.connect(zLabel.getId(), ConstraintSet.LEFT, zRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext())); cs.constrainWidth(zLabel.getId(), rightLabelWidth); cs.centerVertically(zLabel.getId(), ConstraintSet.PARENT_ID); cs.constrainHeight(zLabel.getId(), ConstraintTool.dpToPx(30,getContext()));

        cs.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Flips enableX with no early return, so every tap changes the state; the radio then mirrors
     * the new flag.
     */
    public void toggleX(){
        SwayBottomToolView_XYZ bottomToolView = activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ sTT_xyzToolItem = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        sTT_xyzToolItem.enableX = !sTT_xyzToolItem.enableX;

        xRadio.setSelected(sTT_xyzToolItem.enableX);
        // clearAll and updateApplyState run only when hasKeyFrames reports stored frames, so
        // toggling with nothing stored leaves the bottom tool view untouched.
        if (sTT_xyzToolItem.hasKeyFrames()) {
            sTT_xyzToolItem.clearAll();
            bottomToolView.updateApplyState();
        }
        // Preview is stopped after the model change whether or not keyframes were cleared.
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
    }

    /**
     * Same steps as toggleX, applied to enableY and yRadio.
     */
    public void toggleY(){
        SwayBottomToolView_XYZ bottomToolView = activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ sTT_xyzToolItem = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        sTT_xyzToolItem.enableY = !sTT_xyzToolItem.enableY;

        yRadio.setSelected(sTT_xyzToolItem.enableY);
        if (sTT_xyzToolItem.hasKeyFrames()) {
            sTT_xyzToolItem.clearAll();
            bottomToolView.updateApplyState();
        }
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
    }

    /**
     * Same steps as toggleX, applied to enableZ and zRadio.
     */
    public void toggleZ(){
        SwayBottomToolView_XYZ bottomToolView = activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ sTT_xyzToolItem = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        sTT_xyzToolItem.enableZ = !sTT_xyzToolItem.enableZ;

        zRadio.setSelected(sTT_xyzToolItem.enableZ);
        if (sTT_xyzToolItem.hasKeyFrames()) {
            sTT_xyzToolItem.clearAll();
            bottomToolView.updateApplyState();
        }
        if (activity.getPlaying()){
            activity.setPlaying(false);
        }
    }

}
