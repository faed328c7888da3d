/*
 * Builds a dark rounded hint panel in code: a title, a multi-line message, a 1dp divider and one
 * confirm button, stacked from top to bottom. The text comes from setTitle and setMsg; the confirm
 * button's text is fixed. makeConstraint rebuilds the whole ConstraintSet. A pre-draw listener
 * calls it again whenever the size differs from the last size seen, which is kept in lastWidth and
 * lastHeight. getHeightForFixWidth returns the panel height that the message needs at a given
 * width.
 */
package com.torderix.demo.EditImage.Tracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;

public class RelapceSkyHintDialog extends ConstraintLayout {
    public TextView titleView;
    public TextView messageView;
    public TextView confirmButton;
    public View dividerView;

    public BackgroundView backgroundView;


    public class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Clipping to the 5dp rounded path cuts both the fill and the outer half of the 1.5dp
            // stroke to the rounded corners.
            Path path = new Path();
            float cornerRadius = ConstraintTool.dpToPx(5, getContext());
            path.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CCW);
            canvas.clipPath(path);
            super.onDraw(canvas);

            Paint paint = ViewTool.newPaint(true);

            paint.setStyle(Paint.Style.FILL_AND_STROKE);//描边

            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);

            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));
            canvas.drawPath(path, paint);
        }
    }

    public RelapceSkyHintDialog(Context context) {
        super(context);

        backgroundView = new BackgroundView(context);
        backgroundView.setId(View.generateViewId());
        addView(backgroundView);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        messageView = new TextView(context);
        // The message is multi-line with no ellipsis, so long text wraps in full.
        // getHeightForFixWidth relies on this to measure the wrapped height.
        messageView.setSingleLine(false);
        messageView.setEllipsize(null);

        messageView.setId(View.generateViewId());
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(13);
        messageView.setGravity(Gravity.CENTER);

        addView(messageView);

        confirmButton = new TextView(context);
        confirmButton.setId(View.generateViewId());
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(14);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setText("我知道了");
        addView(confirmButton);


        // The divider is added last, so it is drawn over any child it overlaps.
        dividerView = new View(context);
        dividerView.setBackgroundColor(0xff555555);
        dividerView.setId(View.generateViewId());
        addView(dividerView);

        // This first pass runs with the ids set; the listener below repeats it once real sizes are
        // known.
        makeConstraint();

        // Rebuild the constraints whenever the dialog's size changes
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int newWidth = getWidth();
                int newHeight = getHeight();


                // lastWidth and lastHeight start at 0, so the first pre-draw with a non-zero size
                // always triggers a rebuild. After that, only a change in either dimension does.
                if (lastWidth != newWidth || lastHeight != newHeight) {
                    makeConstraint();
                    lastWidth = newWidth;
                    lastHeight = newHeight;
                }


                // Returning true lets the current frame go ahead and draw.
                return true;
            }
        });
    }

    public int lastWidth = 0;
    public int lastHeight = 0;

    /**
     * The null initializer runs before the constructor body, so it does not erase the listener
     * assigned in the constructor.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public int getHeightForFixWidth(int fixWidth) {
        // The message is measured at exactly fixWidth less its 10dp side insets with unbounded
        // height, which gives the height of the wrapped text at that width.
        messageView.measure(View.MeasureSpec.makeMeasureSpec(fixWidth - ConstraintTool.dpToPx(20, getContext()), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int messageActualHeight = ConstraintTool.dpToPx(40, getContext()) + messageView.getMeasuredHeight();
        // The result is 40dp, plus the message height, plus 20dp, plus 40dp. For example, at
        // density 2 with a 60px message: 80 + 60 + 40 + 80 = 260px.
        return messageActualHeight + ConstraintTool.dpToPx(20, getContext()) + ConstraintTool.dpToPx(40, getContext());
    }

    public void setMsg(String msg) {
        messageView.setText(msg);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }


    public final void makeConstraint() {
        // A fresh set is made on each call, so nothing carries over from a previous size.
        ConstraintSet set = new ConstraintSet();

        set.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(backgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);



        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));



        set.connect(messageView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(messageView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        // The message's top is measured from the title's top edge, not its bottom, so the message
        // starts 20dp below the top of the 40dp title.
        set.connect(messageView.getId(), ConstraintSet.TOP, titleView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(20, getContext()));
        // With its bottom tied to the confirm button, the message fills the space from that 20dp
        // offset down to the button.
        set.connect(messageView.getId(), ConstraintSet.BOTTOM, confirmButton.getId(), ConstraintSet.TOP, 0);



        set.connect(confirmButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(confirmButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(confirmButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.constrainHeight(confirmButton.getId(), ConstraintTool.dpToPx(40, getContext()));


        set.connect(dividerView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(dividerView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        // The confirm button is 40dp tall and pinned to the bottom. A 40dp bottom margin therefore
        // puts the divider's bottom edge on the button's top edge.
        set.connect(dividerView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(40, getContext()));
        set.constrainHeight(dividerView.getId(), ConstraintTool.dpToPx(1, getContext()));

        set.applyTo(this);
        // This clears the stored set so the layout params just written by applyTo stay in effect.
        setConstraintSet(null);

    }
}
