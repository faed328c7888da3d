/*
 * Builds one row with a fixed-width label on the left and an editable text field filling the rest,
 * laid out with ConstraintLayout. The constructor creates both children, gives them generated ids
 * that the constraints refer to, and runs the layout once. setLeftWidth lets a caller resize the
 * label column afterwards, which re-runs the same layout pass. Both children are public, so
 * callers set the label text, colors and input behavior directly.
 */
package com.torderix.demo.Registered;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

public class RegisteredCellView extends ConstraintLayout
{
    public TextView mLeftTextView;
    /**
     * Pixel width of the label column, 40dp by default. Field initializers run after the super
     * constructor, so getContext() is already available here.
     */
    private int mLeftWidth = ConstraintTool.dpToPx(40, getContext());
    public EditText mInputEditText;

    public RegisteredCellView(Context context)
    {
        super(context);

        mLeftTextView = new TextView(context);
        // ConstraintSet addresses children by id, so each child needs a unique id before
        // makeConstraint runs.
        mLeftTextView.setId(View.generateViewId());
        mLeftTextView.setTextColor(0xFFCCCCCC);
        mLeftTextView.setTextSize(14.0f);
        mLeftTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        TextPaint labelPaint = mLeftTextView.getPaint();
        labelPaint.setFakeBoldText(false);
        addView(mLeftTextView);

        mInputEditText = new EditText(context);
        mInputEditText.setId(View.generateViewId());
        mInputEditText.setTextColor(0xFFCCCCCC);
        mInputEditText.setTextSize(14.0f);
        mInputEditText.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        TextPaint inputPaint = mInputEditText.getPaint();
        inputPaint.setFakeBoldText(false);
        addView(mInputEditText);

        // Swallow the enter key so the input stays on a single line
        mInputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null when the action comes from the IME action button rather than a key
                // press; that case returns false and falls through to the default handling.
                if ( event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
                    return true;
                }
                return false;
            }
        });

        makeConstraint();
    }

    /**
     * Takes the new label column width in pixels and rebuilds every constraint, because the input
     * field's left edge is anchored 10dp to the right of the label.
     */
    public void setLeftWidth(int width)
    {
        mLeftWidth = width;

        makeConstraint();
    }

    private void makeConstraint()
    {
        // Starts from an empty set on each call, so the result depends only on the connections
        // below and on mLeftWidth at call time.
        ConstraintSet constraintSet = new ConstraintSet();

        Context context = RegisteredCellView.this.getContext();

        constraintSet.connect(mLeftTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, context));
        constraintSet.constrainWidth(mLeftTextView.getId(), mLeftWidth);
        constraintSet.connect(mLeftTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, context));
        constraintSet.connect(mLeftTextView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, context));

        // Anchoring both left and right stretches the input across the space left after the label
        // plus a 10dp gap; the top and bottom anchors make both children fill the row height.
        constraintSet.connect(mInputEditText.getId(), ConstraintSet.LEFT, mLeftTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, context));
        constraintSet.connect(mInputEditText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, context));
        constraintSet.connect(mInputEditText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, context));
        constraintSet.connect(mInputEditText.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, context));

        constraintSet.applyTo(this);
    }

}
