/*
 * Builds a bottom bar of two equally wide rounded buttons, placed side by side with equal gaps.
 * One button starts the picking activity for a result. The other copies each of the eight tracked
 * points back from its saved original, redraws the tracking view and puts the tracker tool bar
 * back in its not-yet-analyzed state. makeConstraint derives the widths and gaps from the current
 * view width, so it runs once in the constructor and again from a pre-draw listener whenever the
 * view's size changes.
 */
package com.torderix.demo.EditImage.PlanarTracking;

import android.content.Intent;
import android.graphics.PointF;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.Tracker.TrackerBottomToolView;
import com.torderix.demo.Foundation.RoundBackgroundTextView;
import com.torderix.demo.PickingImage.PickingImageActivity;
import com.torderix.demo.R;

public class PlanarApplyView extends ConstraintLayout {
    /**
     * Set once in the constructor; both click handlers use it to start activities and to reach
     * planarTrackingGroup.
     */
    public EditImageActivity editActivity = null;

    public PlanarApplyView(EditImageActivity editImageActivity) {
        super(editImageActivity);

        editActivity = editImageActivity;

        applyButton = new RoundBackgroundTextView(editActivity);
        applyButton.setId(generateViewId());
        applyButton.mMsgTextView.setTextColor(0xFFFFFFFF);
        applyButton.mMsgTextView.setTextSize(12);
        applyButton.mMsgTextView.setGravity(Gravity.CENTER);
        applyButton.mMsgTextView.setText("应用");
        applyButton.setBorderColor(0xFFFFFFFF);
        addView(applyButton);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome arrives at the activity's onActivityResult with request code 801, so
                // that handler must tell this request apart from the replace panel's 901.
                editActivity.startActivityForResult(new Intent(editActivity, PickingImageActivity.class), 801);
                editActivity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
            }
        });

        reanalyzeButton = new RoundBackgroundTextView(editActivity);
        reanalyzeButton.setId(generateViewId());
        reanalyzeButton.mMsgTextView.setTextColor(0xFFFFFFFF);
        reanalyzeButton.mMsgTextView.setTextSize(12);
        reanalyzeButton.mMsgTextView.setGravity(Gravity.CENTER);
        reanalyzeButton.mMsgTextView.setText("重新分析");
        reanalyzeButton.setBorderColor(0xFFFFFFFF);
        addView(reanalyzeButton);

        reanalyzeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlanarTrackingView trackingView = editActivity.planarTrackingViewsManager.trackingView;

                // Restore the tracked points to their original positions
                // Each point gets a new PointF instead of the original object, so moving a point
                // later cannot alter its saved original, and a second reanalyze still restores the
                // same positions.
                trackingView.topLeftPoint = new PointF(trackingView.savedTopLeftPoint.x, trackingView.savedTopLeftPoint.y);
                trackingView.topRightPoint = new PointF(trackingView.savedTopRightPoint.x, trackingView.savedTopRightPoint.y);
                trackingView.bottomRightPoint = new PointF(trackingView.savedBottomRightPoint.x, trackingView.savedBottomRightPoint.y);
                trackingView.bottomLeftPoint = new PointF(trackingView.savedBottomLeftPoint.x, trackingView.savedBottomLeftPoint.y);
                trackingView.topLeftOffset = new PointF(trackingView.savedTopLeftOffset.x, trackingView.savedTopLeftOffset.y);
                trackingView.topRightOffset = new PointF(trackingView.savedTopRightOffset.x, trackingView.savedTopRightOffset.y);
                trackingView.bottomRightOffset = new PointF(trackingView.savedBottomRightOffset.x, trackingView.savedBottomRightOffset.y);
                trackingView.bottomLeftOffset = new PointF(trackingView.savedBottomLeftOffset.x, trackingView.savedBottomLeftOffset.y);
                // Assigning the point fields does not redraw anything, so invalidate schedules a
                // redraw with the restored points.
                trackingView.invalidate();

                editActivity.planarTrackingViewsManager.bottomToolView.setTrackerState(TrackerBottomToolView.TrackerState.TrackerState_Not_yet_analyzed);
            }
        });

        makeConstraint();

        // The listener is kept in preDrawListener. It always returns true, so drawing is never
        // cancelled, and it calls makeConstraint only when the size differs from the last size it
        // recorded.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int w = getWidth();
                int h = getHeight();

                if ((lastWidth != w) || (lastHeight != h)) {
                    makeConstraint();
                    lastWidth = w;
                    lastHeight = h;
                }

                return true;
            }
        });
    }

    /**
     * Gives both buttons the width of the wider one, which is its text width plus 40dp, and splits
     * the leftover width into three equal gaps. For example, with a 1080 px view and a widest
     * button of 200 px, the total is 400 and noButtonX = (1080 - 400) / 3 = 226. Integer division
     * leaves the last 2 px at the right end.
     */
    public void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        TextPaint applyButtonTextPaint = applyButton.mMsgTextView.getPaint();
        int applyButtonTextWidth = (int) applyButtonTextPaint.measureText(applyButton.mMsgTextView.getText().toString());

        int applyButtonW = applyButtonTextWidth + ConstraintTool.dpToPx(40, getContext());

        TextPaint reanalyzeButtonTextPaint = reanalyzeButton.mMsgTextView.getPaint();
        int reanalyzeButtonTextWidth = (int) reanalyzeButtonTextPaint.measureText(reanalyzeButton.mMsgTextView.getText().toString());

        int reanalyzeButtonW = reanalyzeButtonTextWidth + ConstraintTool.dpToPx(40, getContext());

        int maxButtonW = Math.max(applyButtonW, reanalyzeButtonW);

        int totalButtonW = maxButtonW * 2;
        // During the constructor call getWidth() is still 0, which gives a negative gap such as
        // -400 / 3 = -133 for 200 px buttons. The pre-draw pass recomputes it once the real width
        // is known.
        int noButtonX = (getWidth() - totalButtonW) / 3;

        set.connect(applyButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, noButtonX);
        set.constrainWidth(applyButton.getId(), maxButtonW);
        set.connect(applyButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(applyButton.getId(), ConstraintTool.dpToPx(25, getContext()));

        set.connect(reanalyzeButton.getId(), ConstraintSet.LEFT, applyButton.getId(), ConstraintSet.RIGHT, noButtonX);
        set.constrainWidth(reanalyzeButton.getId(), maxButtonW);
        set.connect(reanalyzeButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(reanalyzeButton.getId(), ConstraintTool.dpToPx(25, getContext()));

        set.applyTo(this);
        setConstraintSet(null);
    }

    public RoundBackgroundTextView applyButton;

    public RoundBackgroundTextView reanalyzeButton;

    /**
     * This is the last size seen by the pre-draw listener. Because it starts at 0, the first pass
     * with a real size triggers a layout, and recording that size stops the layout from repeating
     * on every frame.
     */
    public int lastWidth = 0, lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
};
