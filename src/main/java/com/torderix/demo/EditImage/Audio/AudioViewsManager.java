/*
 * Builds the audio bottom toolbar and connects its buttons to the editing activity, changing the
 * activity's own popover fields and layout directly. The done button returns the activity to its
 * home page. The add button builds a popover anchored above itself and sized to the wider of its
 * two option labels. It adds the popover to the activity's layout, sets the shown flag and lets
 * the activity rebuild constraints. Choosing an option, or lifting a finger on the popover,
 * removes the popover, clears the activity's reference and flag, and refreshes layout and
 * navigation bars; the options also open a picker.
 */
package com.torderix.demo.EditImage.Audio;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.PopoverView;

public class AudioViewsManager {
    private EditImageActivity mEditImageActivity = null;
    public AudioBottomToolView mBottomToolView = null;

    public AudioViewsManager(EditImageActivity editImageActivity) {
        mEditImageActivity = editImageActivity;

        mBottomToolView = new AudioBottomToolView(mEditImageActivity);
       // ConstraintSet connections refer to views by id, so the toolbar needs a generated id
       // before any constraint can place it.
       mBottomToolView.setId(View.generateViewId());

        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });

        mBottomToolView.mAddDrawView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int[] outLocation = new int[2];
                view.getLocationOnScreen(outLocation);

                mEditImageActivity.mPopoverView = new PopoverView(view.getContext());
                mEditImageActivity.mPopoverView.setId(View.generateViewId());

                // Anchors the arrow at the button's horizontal centre on its top edge in screen
                // coordinates; a button at x=100 that is 60px wide gives an arrow x of 130.
                Point point = new Point(outLocation[0] + view.getWidth() / 2, outLocation[1]);
                mEditImageActivity.mPopoverView.setArrowPoint(point);

                Size size = new Size(ConstraintTool.dpToPx(110f, view.getContext()), ConstraintTool.dpToPx(35f, view.getContext()));
                mEditImageActivity.mPopoverView.setContentSize(size);

                mEditImageActivity.mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
                mEditImageActivity.mPopoverView.setBackgroundColor(Color.WHITE);

                GetAudioOptionView mEndAdjustPopView = new GetAudioOptionView(view.getContext());


                // Label width is the measured text width plus 10dp of padding on each side, using
                // the same paint the label draws with.
                float tw = mEndAdjustPopView.mExtractAudioTextView.getPaint().measureText(mEndAdjustPopView.mExtractAudioTextView.getText().toString());
                int w1 = (int) (ConstraintTool.dpToPx(10F, view.getContext()) + tw + ConstraintTool.dpToPx(10F, view.getContext()));

                tw = mEndAdjustPopView.mLocalAudioTextView.getPaint().measureText(mEndAdjustPopView.mLocalAudioTextView.getText().toString());
                int w2 = (int) (ConstraintTool.dpToPx(10F, view.getContext()) + tw + ConstraintTool.dpToPx(10F, view.getContext()));

                // The wider label sets the popover width, so neither label is clipped; widths of
                // 80px and 96px give 96px.
                int w = w1 > w2 ? w1 : w2;
                size = new Size(w, ConstraintTool.dpToPx(73f, view.getContext()));
                mEditImageActivity.mPopoverView.setContentSize(size);
                mEditImageActivity.mPopoverView.setContentView(mEndAdjustPopView);


                mEditImageActivity.mConstraintLayout.addView(mEditImageActivity.mPopoverView);

                // The flag is set before makeConstraint so the activity's layout pass includes the
                // newly added popover.
                mEditImageActivity.mShowPopoverView = true;

                mEditImageActivity.makeConstraint();
                // The popover starts invisible and is revealed 100ms later; the null check covers
                // a popover dismissed before the delayed task runs.
                mEditImageActivity.mPopoverView.setAlpha(0);
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEditImageActivity.mPopoverView != null)
                            mEditImageActivity.mPopoverView.setAlpha(1);
                    }
                }, 100);

                mEditImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);


                // Each option dismisses in the same order: launch the picker, remove the view,
                // clear the reference and flag, then re-lay out and update the bars.
                mEndAdjustPopView.mExtractAudioTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mEditImageActivity.showPickingAudioActivity();
                        mEditImageActivity.mConstraintLayout.removeView(mEditImageActivity.mPopoverView);
                        mEditImageActivity.mPopoverView = null;
                        mEditImageActivity.mShowPopoverView = false;

                        mEditImageActivity.makeConstraint();

                        mEditImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                    }
                });

                mEndAdjustPopView.mLocalAudioTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mEditImageActivity.showPickingLocalAudioActivity();
                        mEditImageActivity.mConstraintLayout.removeView(mEditImageActivity.mPopoverView);
                        mEditImageActivity.mPopoverView = null;
                        mEditImageActivity.mShowPopoverView = false;

                        mEditImageActivity.makeConstraint();

                        mEditImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                    }
                });


                // Touches on the option labels are taken by their click listeners first; any other
                // touch reaches this listener, which returns true so the popover consumes it and
                // dismisses on ACTION_UP.
                mEditImageActivity.mPopoverView.setOnTouchListener(new View.OnTouchListener() {
                    PointF mStartActionPoint;

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {

                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            mStartActionPoint = new PointF(motionEvent.getX(), motionEvent.getY());

                        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                            mEditImageActivity.mConstraintLayout.removeView(mEditImageActivity.mPopoverView);
                            mEditImageActivity.mPopoverView = null;
                            mEditImageActivity.mShowPopoverView = false;

                            mEditImageActivity.makeConstraint();

                            mEditImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                        }

                        return true;
                    }
                });

            }
        });
    }
}
