/*
 * Builds a segmented selector: a rounded background filling the control, a white highlight pill,
 * and one tappable TextView per title, all placed by a ConstraintSet that makeConstraint rebuilds
 * from scratch on every change. Titles get their measured text width plus 20dp and are spread so
 * the first touches the left edge and the last the right edge, with equal gaps between them; the
 * highlight is pinned to the edges of the title at mCurrentIndex. makeConstraint runs from the
 * constructor, setTitleArrayList, setCurrentIndex and a pre-draw listener that fires on size
 * changes. A tap goes through setCurrentIndex, which recolours the titles, relayouts (optionally
 * animated so the pill slides) and notifies the listener.
 */
package com.torderix.demo.Foundation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

public class SelectControlView extends ConstraintLayout {

    public interface OnValueChangedListener {
        void onValueChanged(int index);
    }

    /**
     * Rounded view used both for the whole control's background and for the highlight pill; it
     * fills the shape with mBackgroundColor and then outlines it with mBorderColor.
     */
    public static class BackgroundView extends View {
        public int mBorderColor = Color.WHITE;
        public int mRoundR = -1; // ***-1*** 代表圆角=0.5 * 高度
        public int mBackgroundColor = Color.DKGRAY;

        public BackgroundView(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            Path path = new Path();
            // Integer division: a 41px tall view gets a radius of 20, giving pill ends; any
            // mRoundR of 0 or more replaces this with that many pixels.
            float roundR = getHeight() / 2;
            if(mRoundR >= 0) {
                roundR = mRoundR;
            }
            path.addRoundRect(0, 0, getWidth(),getHeight(), roundR, roundR, Path.Direction.CCW);
            // The stroke straddles the path, so clipping to the same path cuts off its outer half
            // and keeps the border inside the view's bounds.
            canvas.clipPath(path);
            super.onDraw(canvas);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // First pass fills the interior and the inner half of the 2dp stroke in the background
            // colour, so the border pass below only recolours the outline.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(mBackgroundColor);
            paint.setStrokeWidth(ConstraintTool.dpToPx(2, getContext()));  // 描边宽度
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mBorderColor);  // 描边颜色
            canvas.drawPath(path, paint);
        }

        public void setmBorderColor(int mBorderColor) {
            this.mBorderColor = mBorderColor;
            this.invalidate();
        }

        public void setRoundR(int mRoundR) {
            this.mRoundR = mRoundR;
            this.invalidate();
        }

        /**
         * Does not call super, so the view's own background drawable is left as is; the colour is
         * only used by onDraw.
         */
        @Override
        public void setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            this.invalidate();
        }
    }

    public BackgroundView mBackgroundView;
    public BackgroundView mCurrentTitleBackgroundView;

    public ArrayList<String> mTitleArrayList;
    /**
     * Same order as mTitleArrayList; each view's tag holds its position, which the click listener
     * reads back as the index.
     */
    public ArrayList<TextView> mTitleTextViewArrayList = new ArrayList<>();
    public int mCurrentIndex = 0;

    public OnValueChangedListener mOnValueChangedListener = null;
    /**
     * Size seen by the last pre-draw pass; starting at 0 makes the first laid-out frame trigger a
     * rebuild.
     */
    public int mPreWidth = 0, mPreHeight = 0;
    public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;

    public void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT,
                ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT,
                ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP,
                ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        if(mTitleTextViewArrayList != null) {
            if(mTitleTextViewArrayList.size() > 1) {
                ArrayList<Integer> widthList = new ArrayList<>();
                int sumWidth = 0;
                for(int i = 0; mTitleTextViewArrayList != null && i < mTitleTextViewArrayList.size(); i++) {
                    TextView textView = mTitleTextViewArrayList.get(i);
                    // Each title's slot is its text width plus 20dp of padding; getMinWidth uses
                    // the same formula.
                    int width = (int)(textView.getPaint().measureText(textView.getText().toString()) + ConstraintTool.dpToPx(20,getContext()));
                    sumWidth += width;
                    widthList.add(width);
                }
                // Leftover width is split into n-1 equal gaps. Example: control 300px, slots 60,
                // 80, 60 (sum 200), n=3, gap 50; lefts become 0, 110 and 240, and the last slot
                // ends at 300. Before layout getWidth() is 0, so the gap is negative until the
                // pre-draw listener reruns this with the real width.
                int interval = (int) ((getWidth() - sumWidth) / (widthList.size() - 1.0));
                int leftMargin = 0;
                for(int i = 0; mTitleTextViewArrayList != null && i < mTitleTextViewArrayList.size(); i++) {
                    TextView textView = mTitleTextViewArrayList.get(i);

                    leftMargin = 0;
                    // A title's left margin is the sum of all earlier slot widths plus one gap per
                    // earlier slot.
                    for(int j = 0; j < i; j++) {
                        leftMargin += widthList.get(j);
                        leftMargin += interval;
                    }
                    constraintSet.connect(textView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftMargin);
                    constraintSet.constrainWidth(textView.getId(), widthList.get(i));
                    // The 1dp inset above and below keeps the titles, and so the highlight matched
                    // to them, inside the background's border.
                    constraintSet.connect(textView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(1, getContext()));
                    constraintSet.connect(textView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(1, getContext()));
                }

                // The highlight is attached only for an index within range; otherwise it gets no
                // constraints from this set.
                if(mCurrentIndex >= 0 && mCurrentIndex < mTitleTextViewArrayList.size()) {
                    TextView textView = mTitleTextViewArrayList.get(mCurrentIndex);
                    constraintSet.connect(mCurrentTitleBackgroundView.getId(), ConstraintSet.LEFT,
                            textView.getId(), ConstraintSet.LEFT, 0);
                    constraintSet.connect(mCurrentTitleBackgroundView.getId(), ConstraintSet.RIGHT,
                            textView.getId(), ConstraintSet.RIGHT, 0);
                    constraintSet.connect(mCurrentTitleBackgroundView.getId(), ConstraintSet.TOP,
                            textView.getId(), ConstraintSet.TOP, 0);
                    constraintSet.connect(mCurrentTitleBackgroundView.getId(), ConstraintSet.BOTTOM,
                            textView.getId(), ConstraintSet.BOTTOM, 0);
                }
            } else if(mTitleTextViewArrayList != null && mTitleTextViewArrayList.size() == 1) {
                TextView textView = mTitleTextViewArrayList.get(0);
                constraintSet.connect(textView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.connect(textView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT,0);
                constraintSet.connect(textView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                constraintSet.connect(textView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

                constraintSet.connect(mCurrentTitleBackgroundView.getId(), ConstraintSet.LEFT,
                        ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
                constraintSet.connect(mCurrentTitleBackgroundView.getId(), ConstraintSet.RIGHT,
                        ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
                constraintSet.connect(mCurrentTitleBackgroundView.getId(), ConstraintSet.TOP,
                        ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
                constraintSet.connect(mCurrentTitleBackgroundView.getId(), ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,0);
            }
        }

        constraintSet.applyTo(this);
        // Clears any ConstraintSet kept on the layout so it does not override the constraints just
        // applied.
        this.setConstraintSet(null);
    }

    public SelectControlView(Context context) {
        super(context);

        mBackgroundView = new BackgroundView(context);
        mBackgroundView.setId(generateViewId());
        // Added before the highlight and the titles, so it is drawn underneath both.
        this.addView(mBackgroundView);

        mCurrentTitleBackgroundView = new BackgroundView(context);
        mCurrentTitleBackgroundView.setId(generateViewId());
        mCurrentTitleBackgroundView.setBackgroundColor(Color.WHITE);
        this.addView(mCurrentTitleBackgroundView);

        // No titles exist yet, so this only pins the background to the edges.
        makeConstraint();

        // Gaps depend on the current width, so the layout is rebuilt whenever the size differs
        // from the last pre-draw; returning true lets the frame draw.
        this.getViewTreeObserver().addOnPreDrawListener(
                mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if(getWidth() != mPreWidth || getHeight() != mPreHeight) {
                            makeConstraint();
                            mPreWidth = getWidth();
                            mPreHeight = getHeight();
                        }
                        return true;
                    }
                }
        );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        this.getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        this.getViewTreeObserver().removeOnPreDrawListener(mOnPreDrawListener);
        super.onDetachedFromWindow();
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    /**
     * Natural width using fixed 5dp gaps instead of the stretched ones. Example at 2px per dp:
     * slots 60, 80, 60 plus two 10px gaps give 220.
     */
    @Override
    public int getMinWidth() {
        int minWidth = 0;

        if(mTitleTextViewArrayList != null) {
            if(mTitleTextViewArrayList.size() > 1) {
                ArrayList<Integer> widthList = new ArrayList<>();
                int sumWidth = 0;
                for(int i = 0; mTitleTextViewArrayList != null && i < mTitleTextViewArrayList.size(); i++) {
                    TextView textView = mTitleTextViewArrayList.get(i);
                    int width = (int)(textView.getPaint().measureText(textView.getText().toString()) + ConstraintTool.dpToPx(20,getContext()));
                    sumWidth += width;
                }
                int interval = ConstraintTool.dpToPx(5, getContext());
                minWidth = sumWidth + interval * (mTitleTextViewArrayList.size() - 1);
            } else if(mTitleTextViewArrayList != null && mTitleTextViewArrayList.size() == 1) {
                TextView textView = mTitleTextViewArrayList.get(0);
                minWidth = (int)(textView.getPaint().measureText(textView.getText().toString()) + ConstraintTool.dpToPx(20,getContext()));
            }
        }

        return minWidth;
    }

    public void setCurrentIndex(int index) {
        setCurrentIndex(index, true);
    }

    public void setCurrentIndex(int index, boolean hasAnimation) {
        // Choosing the current index again does nothing, and the listener is not called.
        if(mCurrentIndex == index) {
            return;
        }

        mCurrentIndex = index;

        for(int i = 0; mTitleTextViewArrayList != null && i < mTitleTextViewArrayList.size(); i++) {
            TextView textView = mTitleTextViewArrayList.get(i);
            int textColor;
            if(i == mCurrentIndex) {
                textColor = Color.DKGRAY;
            } else {
                textColor = Color.LTGRAY;
            }
            textView.setTextColor(textColor);
        }

        // The transition must begin before makeConstraint so the constraint change is captured and
        // the highlight slides over 200ms.
        if(hasAnimation) {
            AutoTransition transitionSet = new AutoTransition();
            transitionSet.setDuration(200);
            TransitionManager.beginDelayedTransition(this, transitionSet);
        }
        makeConstraint();

        // Runs after the layout update, for taps and for calls from code alike.
        if(mOnValueChangedListener != null) {
            mOnValueChangedListener.onValueChanged(mCurrentIndex);
        }
    }

    /**
     * Replaces all title views; mCurrentIndex is kept as is and decides which new title starts
     * dark. A null list leaves no titles.
     */
    public void setTitleArrayList(ArrayList<String> titleArrayList) {
        mTitleArrayList = titleArrayList;

        for(int i = 0; i < mTitleTextViewArrayList.size(); i++) {
            TextView textView = mTitleTextViewArrayList.get(i);
            try {
                this.removeView(textView);
            } catch (Exception exception) {

            }
        }
        mTitleTextViewArrayList.clear();

        for (int i = 0; mTitleArrayList != null && i < mTitleArrayList.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setId(generateViewId());
            textView.setText(mTitleArrayList.get(i));
            // The single-argument setTextSize takes scaled pixels.
            textView.setTextSize(11);
            textView.setGravity(Gravity.CENTER);
            textView.setTag(i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int)view.getTag();
                    setCurrentIndex(index);
                }
            });
            this.addView(textView);
            int textColor;
            if(i == mCurrentIndex) {
                textColor = Color.DKGRAY;
            } else {
                textColor = Color.LTGRAY;
            }
            textView.setTextColor(textColor);
            mTitleTextViewArrayList.add(textView);
        }

        // Relayout so the new titles get their slots and the highlight attaches to the current
        // one.
        makeConstraint();
    }
}
