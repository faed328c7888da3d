/*
 * Draws a pill-shaped selector made of a centred title and a chevron that turns over when the
 * selector is toggled. The constructor adds three children (a rounded background, the title text
 * and the arrow) and then places them with constraints. setSelected keeps the flag and the arrow's
 * rotation in step, and getContentWidth tells a parent how wide the pill should be for its current
 * title, using the same 10dp and 30dp margins that the title is laid out with.
 */
package com.torderix.demo.PickingImage;

import static com.torderix.demo.ConstraintTool.dpToPx;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

public class AlbumSelectView extends ConstraintLayout {
    /**
     * Whether the arrow is in its turned state; set only through setSelected.
     */
    private boolean mSelected = false;
    private BackgroundView mBackgroundView;
    private TextView mTitleTextView;
    private Arrow mArrowView;

    public AlbumSelectView(Context context) {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(View.generateViewId());
        this.addView(mBackgroundView);

        mTitleTextView = new TextView(context);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setTextColor(0xFFFFFFFF);
        mTitleTextView.setTextSize(13);
        mTitleTextView.setGravity(Gravity.CENTER);
        this.addView(mTitleTextView);

        mArrowView = new Arrow(context);
        mArrowView.setId(View.generateViewId());
        this.addView(mArrowView);

        makeConstraint();
    }

    public void setSelected(boolean selected, boolean needAnimated) {
        // A repeated call with the same state does nothing, so an animation is never restarted.
        if (mSelected == selected) {
            return;
        }

        mSelected = selected;

        float from;
        float to;
        // Selecting turns the arrow from 0 to 180 degrees. Deselecting goes on from 180 to 360
        // rather than back to 0, so the arrow keeps turning the same way and ends at the same
        // angle as 0.
        if (selected) {
            from = 0;
            to = 180;
        }else {
            from = 180;
            to = 360;
        }

        // With no animation the duration is 0, so the arrow jumps straight to its end angle.
        long duration = needAnimated ? 300 : 0;

        RotateAnimation rotateAnimation = new RotateAnimation(
                from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(duration);
        // Keeps the final angle after the animation ends; without it the arrow would snap back to
        // its drawn position.
        rotateAnimation.setFillAfter(true);
        mArrowView.startAnimation(rotateAnimation);
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Width is 10dp left margin plus the measured title text plus 30dp right margin, at least
     * 80dp, plus 2dp. For example, at 2 pixels per dp with 50px of text: 20 + 50 + 60 = 130,
     * raised to the 160 minimum, then 164 is returned.
     */
    public int getContentWidth() {
        float leftMargin = dpToPx(10, getContext());
        float rightMargin = dpToPx(30, getContext());
        float textWide = mTitleTextView.getPaint().measureText(mTitleTextView.getText().toString());

        int contentWidth = (int)(leftMargin + textWide + rightMargin);

        if (contentWidth < dpToPx(80, getContext())) {
            contentWidth = dpToPx(80, getContext());
        }

        contentWidth += dpToPx(2, getContext());
        return contentWidth;
    }

    private class BackgroundView extends View {

        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path bezierPath = new Path();
            // The corner radius is half the height, so the ends are full semicircles; the path is
            // also the clip, so only the inner half of the stroke shows.
            bezierPath.addRoundRect(0, 0, getWidth(), getHeight(), getHeight() / 2, getHeight() / 2, Path.Direction.CCW);
            canvas.clipPath(bezierPath);
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(0xFF000000);
            paint.setStrokeWidth(dpToPx(1.5f, getContext()));

            // Fills the pill black, then strokes the same outline in white to draw a thin border.
            canvas.drawPath(bezierPath, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);

            canvas.drawPath(bezierPath, paint);
        }
    }

    public static class Arrow extends View {

        public Arrow(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(dpToPx(2, getContext()));
            paint.setColor(0xFFFFFFFF);

            Path chevronPath = new Path();
            // A downward V from the top corners to the bottom centre, set in 2px from the edges.
            chevronPath.moveTo(2, 2);
            chevronPath.lineTo(getWidth()/2, getHeight() - 2);
            chevronPath.lineTo(getWidth() - 2, 2);
            canvas.drawPath(chevronPath, paint);
        }
    }

    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT,  ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP,   ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT,  ConstraintSet.PARENT_ID, ConstraintSet.LEFT, dpToPx(10, getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT,  ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(30, getContext()));
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.TOP,   ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // The arrow takes the title's 30dp right margin: a 5dp gap, the arrow, then 10dp to the
        // edge, inset 13dp top and bottom.
        constraintSet.connect(mArrowView.getId(), ConstraintSet.LEFT,  mTitleTextView.getId(), ConstraintSet.RIGHT, dpToPx(5, getContext()));
        constraintSet.connect(mArrowView.getId(), ConstraintSet.RIGHT,  ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, dpToPx(10, getContext()));
        constraintSet.connect(mArrowView.getId(), ConstraintSet.TOP,   ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(13, getContext()));
        constraintSet.connect(mArrowView.getId(), ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(13, getContext()));

        constraintSet.applyTo(this);
    }
}
