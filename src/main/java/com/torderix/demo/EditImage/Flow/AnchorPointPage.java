/*
 * Builds a toolbar row for editing anchor point lines on the activity's tordeRixView. It has an
 * undo icon that removes the last point of the last line and a text button that finishes the
 * current line. Both click handlers call tordeRixView with 0 and then call setState, which only
 * changes how the row looks: the undo icon and white text for Enable, the undo_gary icon and grey
 * text for Disable. makeConstraint lays the row out once at construction and again from a pre-draw
 * listener whenever the page size changes.
 */
package com.torderix.demo.EditImage.Flow;

import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.R;

public class AnchorPointPage extends ConstraintLayout {
    public enum State {
        Enable,
        Disable
    }
    /**
     * Changes appearance only, because neither click handler here reads it.
     */
    public State state = State.Disable;
    public EditImageActivity activity;
    public ImageView undoButton;
    public TextView endLineButton;
    public AnchorPointPage(EditImageActivity activity) {
        super(activity);
        this.activity = activity;
        { ///< undoButton
            undoButton = new ImageView(activity);
            undoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            undoButton.setId(generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.undo_gary, undoButton);
            int padding = ConstraintTool.dpToPx(9, activity);
            undoButton.setPadding(padding, padding, padding, padding);
            this.addView(undoButton);
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After a point is removed, the state follows whether a last line still
                    // exists: Enable while one remains, Disable once none is left.
                    activity.mTordeRixView.removeLastAnchorPointLineLastPoint(0);
                    if (activity.mTordeRixView.isExistsLastAnchorPointLine(0)) {
                        setState(State.Enable);
                    } else {
                        setState(State.Disable);
                    }
                }
            });
        }
        {    ///< endLineButton
            endLineButton = new TextView(activity);
            endLineButton.setId(generateViewId());
            endLineButton.setText("结束当前锚点线");
            endLineButton.setTextColor(0xff555555);
            endLineButton.setTextSize(14);
            endLineButton.setGravity(Gravity.CENTER);
            this.addView(endLineButton);
            endLineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.mTordeRixView.doneLastAnchorPointLine(0);
                    // After finishing a line the page always returns to Disable, whatever remains
                    // in tordeRixView.
                    setState(State.Disable);
                }
            });
        }
        // At construction getWidth() is 0, so these first positions hold only until the pre-draw
        // listener sees the real size.
        makeConstraint();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                // A new ConstraintSet is built only when the size changes, not on every frame.
                // Returning true lets the draw go ahead.
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });
    }
    /**
     * Centers the undo icon on the left quarter point and the end-line text on the right quarter
     * point. At 1080 px wide and density 3, 20 dp is 60 px, so the 120 px icon gets left margin
     * 270 - 60 = 210. Text measuring 200 px gets width 206 and right margin 270 - 103 = 167, which
     * centers it 270 px from the right edge.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet;
        {
            constraintSet = new ConstraintSet();
            constraintSet.connect(undoButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, (getWidth()/4)-ConstraintTool.dpToPx(20, getContext()));
            constraintSet.constrainWidth(undoButton.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.connect(undoButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(undoButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        }
        TextPaint p = endLineButton.getPaint();
        int textWidth = (int)p.measureText(endLineButton.getText().toString());
        int endLineButtonWidth = textWidth + ConstraintTool.dpToPx(2, getContext());
        {
            constraintSet.connect(endLineButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, (getWidth()/4)-endLineButtonWidth/2);
            constraintSet.constrainWidth(endLineButton.getId(), endLineButtonWidth);
            constraintSet.connect(endLineButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.constrainHeight(endLineButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        }
        constraintSet.applyTo(this);
        // Drops the layout's stored set so the constraints just written into the children are the
        // ones that stay in effect.
        setConstraintSet(null);
    }
    public void setState(State state) {
        this.state = state;
        if (this.state == State.Enable) {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.undo, undoButton);
            endLineButton.setTextColor(0xffffffff);
        }
        else if (this.state == State.Disable) {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.undo_gary, undoButton);
            endLineButton.setTextColor(0xff555555);
        }
    }

    /**
     * Size at the last rebuild. Both start at 0, so the first pre-draw at a nonzero size triggers
     * a rebuild.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
