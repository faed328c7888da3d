/*
 * Builds a confirmation panel warning that choosing a new foreground discards the current
 * foreground's keyframes and all its other animation data. A dark rounded BackgroundView backs a
 * title, the warning message and two bold text buttons, cancel and replace. The buttons are public
 * fields and get no click handling here, so the code that shows the panel decides what each one
 * does.
 */
package com.torderix.demo.EditImage.Home;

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

import com.torderix.demo.ConstraintTool;

public class ReplaceForegroundDialog extends ConstraintLayout {
    /**
     * Draws a dark grey rounded rectangle the size of the view, building a new path and paint on
     * every draw.
     */
    public class BackgroundView extends View {
        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // The corner radius is 5 dp. The same path first clips the canvas and is then painted,
            // so nothing drawn after the clip goes past the rounded corners.
            float cornerRadius = ConstraintTool.dpToPx(5, getContext());

            Path path = new Path();
            path.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CCW);
            canvas.clipPath(path);
            super.onDraw(canvas);

            // Fills the shape and strokes its edge in one pass; because of the clip, only the
            // inner half of the 1.5 dp stroke stays visible.
            Paint outlinePaint = new Paint();
            outlinePaint.setAntiAlias(true);
            outlinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            outlinePaint.setStrokeJoin(Paint.Join.ROUND);
            outlinePaint.setStrokeCap(Paint.Cap.ROUND);
            outlinePaint.setColor(Color.DKGRAY);
            outlinePaint.setStrokeWidth(ConstraintTool.dpToPx(1.5f, getContext()));
            canvas.drawPath(path, outlinePaint);

            // A second pass strokes the outline again with the same colour, width and round joins.
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setColor(Color.DKGRAY);
            canvas.drawPath(path, outlinePaint);
        }
    }

    public BackgroundView background;
    public TextView titleText;
    public TextView messageText;
    public TextView cancelButton;
    public TextView replaceButton;

    public ReplaceForegroundDialog(Context context) {
        super(context);

        // Added first, so it is drawn below the texts and serves as their backdrop.
        background = new BackgroundView(context);
        background.setId(generateViewId());
        addView(background);

        titleText = new TextView(context);
        titleText.setId(generateViewId());
        titleText.setText("替换当前前景");
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(14);
        titleText.setGravity(Gravity.CENTER);
        addView(titleText);

        messageText = new TextView(context);
        messageText.setId(generateViewId());
        // The message is left-aligned and vertically centred, so the long warning wraps within its
        // area.
        messageText.setText("重新选择前景后，当前前景的关键帧等所有动画信息将不复存在！");
        messageText.setTextColor(Color.WHITE);
        messageText.setTextSize(13);
        messageText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        addView(messageText);

        cancelButton = new TextView(context);
        cancelButton.setId(generateViewId());
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.WHITE);
        cancelButton.setTextSize(14);
        cancelButton.setGravity(Gravity.CENTER);
        // setFakeBoldText on the TextView's own paint makes the label synthetically bold without a
        // bold typeface; the replace button gets the same treatment.
        Paint textPaint = cancelButton.getPaint();
        textPaint.setFakeBoldText(true);
        addView(cancelButton);

        replaceButton = new TextView(context);
        replaceButton.setId(generateViewId());
        replaceButton.setText("替换");
        replaceButton.setTextColor(Color.WHITE);
        replaceButton.setTextSize(14);
        replaceButton.setGravity(Gravity.CENTER);
        textPaint = replaceButton.getPaint();
        textPaint.setFakeBoldText(true);
        addView(replaceButton);

        ConstraintSet constraintSet = new ConstraintSet();
        // Every id referenced below comes from the generateViewId calls above, so all five views
        // must be created before this block.
        constraintSet.connect(background.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(background.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(background.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(background.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.connect(titleText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(titleText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(titleText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(titleText.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(messageText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(messageText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(messageText.getId(), ConstraintSet.TOP, titleText.getId(), ConstraintSet.BOTTOM, 0);
        constraintSet.connect(messageText.getId(), ConstraintSet.BOTTOM, replaceButton.getId(), ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(messageText.getId(), ConstraintTool.dpToPx(80, getContext()));

        constraintSet.connect(cancelButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(cancelButton.getId(), ConstraintSet.RIGHT, replaceButton.getId(), ConstraintSet.LEFT, 0);
        constraintSet.connect(cancelButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(cancelButton.getId(), ConstraintTool.dpToPx(100, getContext()));
        constraintSet.constrainHeight(cancelButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(replaceButton.getId(), ConstraintSet.LEFT, cancelButton.getId(), ConstraintSet.RIGHT, 0);
        constraintSet.connect(replaceButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(replaceButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.constrainWidth(replaceButton.getId(), ConstraintTool.dpToPx(100, getContext()));
        constraintSet.constrainHeight(replaceButton.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }
}
