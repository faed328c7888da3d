/*
 * Builds one selectable item: a curve preview above a centered title, and a small radio button
 * near the bottom edge, all centered horizontally. The constructor gives the three children
 * generated ids so a ConstraintSet can refer to them, then lays them out with makeConstraint. The
 * layout depends on this view's own size, so makeConstraint runs again before every draw, keeping
 * the curve square and sized to the space left above the title.
 */
package com.torderix.demo.EditImage.KeyFrameCurve;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RadioButton;

public class CurveItemView extends ConstraintLayout {
    public CurveView mCurveView;
    private RadioButton mRadioButton;
    private TextView mTitleTextView;

    public void setTitle(String title){
        mTitleTextView.setText(title);
    }

    /**
     * Selection is kept only in the radio button: this layout's own View selected state is not
     * changed, and getSelected reads the state back from the button.
     */
    @Override
    public void setSelected(boolean selected){
        mRadioButton.setSelected(selected);
    }

    public boolean getSelected(){
        return mRadioButton.getSelected();
    }

    public CurveItemView(Context context) {
        super (context);

        mCurveView = new CurveView (context);
        mCurveView.setId (View.generateViewId ());
        addView(mCurveView);

        mRadioButton = new RadioButton (context);
        mRadioButton.setId (View.generateViewId ());
        addView (mRadioButton);

        mTitleTextView = new TextView (context);
        mTitleTextView.setId (View.generateViewId ());
        mTitleTextView.setText ("匀速");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize (10f);
        mTitleTextView.setGravity (Gravity.CENTER);
        addView (mTitleTextView);

        // Width and height are still zero here, so this first pass only sets up the structure; the
        // pre-draw pass below recomputes the sizes from the real dimensions.
        makeConstraint ();

        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                makeConstraint();
                return true;
            }
        });
    }

    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        // The curve's side is the smaller of the height minus 53dp and the width minus 20dp, so
        // the square fits both ways; a 100dp by 150dp item gives min(97, 80) = 80dp.
        int curveSize = this.getHeight () - ConstraintTool.dpToPx (53, getContext ()) >= this.getWidth () - ConstraintTool.dpToPx (20, getContext ()) ? this.getWidth () - ConstraintTool.dpToPx (20, getContext ()) : this.getHeight () - ConstraintTool.dpToPx (53, getContext ());

        constraintSet.centerHorizontally(mCurveView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(mCurveView.getId(), curveSize);
        constraintSet.connect(mCurveView.getId(), ConstraintSet.BOTTOM, mTitleTextView.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(mCurveView.getId(), curveSize);

        // The title is exactly as wide as its current text, measured with its own paint, so a
        // title set through setTitle takes effect at the next pre-draw pass.
        float titleWidth = mTitleTextView.getPaint().measureText(mTitleTextView.getText().toString());
        constraintSet.centerHorizontally(mTitleTextView.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(mTitleTextView.getId(), (int)titleWidth);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx (13, getContext ()));
        constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx (40, getContext ()));

        constraintSet.centerHorizontally(mRadioButton.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(mRadioButton.getId(), ConstraintTool.dpToPx (13, getContext ()));
        constraintSet.connect(mRadioButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx (5, getContext ()));
        constraintSet.constrainHeight(mRadioButton.getId(), ConstraintTool.dpToPx (13, getContext ()));

        constraintSet.applyTo(this);
    }

}
