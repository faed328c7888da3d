/*
 * Builds a dark rounded panel in code with a fixed message, a cancel button and a confirm button.
 * The constructor creates the children, gives each one a generated id, and then calls
 * makeConstraint, which needs those ids to build the ConstraintSet. setIsHiddenCancel changes the
 * shared flag and rebuilds the whole layout. The button row then switches between two equal halves
 * and a single full-width confirm button. No click listeners are set here; callers reach the
 * buttons through the public fields.
 */
package com.torderix.demo.EditImage.Tracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;

public class ExportAnmateDialog extends ConstraintLayout {

    public TextView titleView;
    public TextView cancelButton;
    public TextView confirmButton;

    public BackgroundView backgroundView;

    public boolean isHiddenCancel = false;


    public class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The canvas is clipped to a 5dp rounded rectangle before drawing, so the fill and the
            // 1.5dp stroke both follow the rounded shape. The stroke is centered on the edge, so
            // its outer half falls outside the clip and is cut away.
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


            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawPath(path, paint);
        }
    }

    public ExportAnmateDialog(Context context) {
        super(context);

        // The background is added first, so it is drawn beneath the text views, which come later
        // in child order.
        backgroundView = new BackgroundView(context);
        backgroundView.setId(View.generateViewId());
        addView(backgroundView);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("运镜功能暂不支持动画箭头、锚点线、遮罩。您可先导出动画为视频，再二次导入视频进行后续运镜操作。");
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(13);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(titleView);


        cancelButton = new TextView(context);
        cancelButton.setId(View.generateViewId());
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTextSize(14);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.getPaint().setFakeBoldText(true);
        addView(cancelButton);


        confirmButton = new TextView(context);
        confirmButton.setId(View.generateViewId());
        confirmButton.setText("合成视频");
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setTextSize(14);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.getPaint().setFakeBoldText(true);
        addView(confirmButton);

        // This must run after all the addView calls, because every connect below uses a child's
        // generated id.
        makeConstraint();

    }

    /**
     * The layout is rebuilt at once because the button row's shape depends on this flag.
     */
    public void setIsHiddenCancel(boolean hiddenCancel) {
        isHiddenCancel = hiddenCancel;
        makeConstraint();
    }

    public final void makeConstraint() {
        // A fresh set is made on each call, so no connection from the previous mode, such as the
        // two-button chain, survives a rebuild.
        ConstraintSet set = new ConstraintSet();

        set.connect(backgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        set.connect(backgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        set.connect(backgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(backgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(titleView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        set.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The title is tied to the parent's top and to the button row's top, with a fixed 100dp
        // height, so it is centered in the space above the buttons. For example, in a 160dp-tall
        // dialog the gap is 120dp, which leaves 10dp above and 10dp below the title.
        set.connect(titleView.getId(), ConstraintSet.BOTTOM, confirmButton.getId(), ConstraintSet.TOP, 0);
        set.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(100, getContext()));


        set.connect(cancelButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        // Cancel's right edge is tied to confirm's left edge even in hidden mode. In that mode
        // cancel is GONE and takes no space.
        set.connect(cancelButton.getId(), ConstraintSet.RIGHT, confirmButton.getId(), ConstraintSet.LEFT, 0);
        set.connect(cancelButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        set.constrainHeight(cancelButton.getId(), ConstraintTool.dpToPx(40, getContext()));


        if (this.isHiddenCancel) {
            // With cancel hidden, confirm spans the full width on its own.
            set.connect(confirmButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            set.connect(confirmButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(confirmButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set.constrainHeight(confirmButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        }else {
            set.connect(confirmButton.getId(), ConstraintSet.LEFT, cancelButton.getId(), ConstraintSet.RIGHT, 0);
            set.connect(confirmButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            set.connect(confirmButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            set.constrainHeight(confirmButton.getId(), ConstraintTool.dpToPx(40, getContext()));

            // Cancel and confirm point at each other, which forms a horizontal chain. Weights of 1
            // and 1 give each button an equal share of the row width.
            set.setHorizontalWeight(cancelButton.getId(), 1);
            set.setHorizontalWeight(confirmButton.getId(), 1);
        }


        // This writes the constraints into the children's layout params. Clearing the stored set
        // afterwards leaves those params as the layout's source.
        set.applyTo(this);
        setConstraintSet(null);

        // Visibility is set after applyTo, which also writes each child's visibility from the set,
        // so this line has the final say.
        cancelButton.setVisibility(isHiddenCancel ? GONE : VISIBLE);

    }

}
