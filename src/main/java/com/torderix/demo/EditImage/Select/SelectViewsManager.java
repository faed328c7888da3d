/*
 * Connects a SelectBottomToolView to the editing activity. Done pops back to the home page type.
 * Delete asks mTordeRixView to drop the selected directions and anchor point lines. Clear, while
 * enabled, shows a down-pointing popover with one red text label above the icon. When a touch is
 * released on that popover, everything is cleared if the press began inside its content, and in
 * every case the popover is dismissed. The popover is shared through the activity's mPopoverView
 * and mShowPopoverView fields, and the activity's makeConstraint is called after each add and each
 * remove.
 */
package com.torderix.demo.EditImage.Select;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.PopoverView;

public class SelectViewsManager
{

    /**
     * Owner of every view and flag these listeners change; set once in the constructor.
     */
    private EditImageActivity   mEditImageActivity = null;

    public SelectBottomToolView mBottomToolView    = null;

    public SelectViewsManager(EditImageActivity editImageActivity)
    {
        mEditImageActivity = editImageActivity;
        mBottomToolView = new SelectBottomToolView(mEditImageActivity);
        mBottomToolView.setId(View.generateViewId());

        mBottomToolView.mDoneView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The home page is shown with the pop show type, and the third argument is true.
                mEditImageActivity.setPageType(EditImageActivity.EditPageTypeHomePage, EditImageActivity.PageShowType.pop, true);
            }
        });

        mBottomToolView.mClearImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mBottomToolView.getClearState() == SelectBottomToolView.State.Disable)
                {
                    return;
                }

                int[] location = new int[2];
                // The arrow goes at the icon's top edge, at its horizontal center. Example: an
                // icon at screen x 750 that is 120px wide gives an arrow x of 810.
                v.getLocationOnScreen(location);

                // Each enabled tap builds a new popover and stores it in the activity field,
                // replacing the reference held there.
                mEditImageActivity.mPopoverView = new PopoverView(v.getContext());
                mEditImageActivity.mPopoverView.setId(View.generateViewId());
                mEditImageActivity.mPopoverView.setArrowPoint(new Point(location[0] + v.getWidth() / 2, location[1]));
                mEditImageActivity.mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);

                TextView textview = new TextView(v.getContext());
                textview.setText("清空所有");
                textview.setTextColor(Color.RED);
                textview.setTextSize(14);
                textview.setGravity(Gravity.CENTER);
                textview.getPaint().setFakeBoldText(true);
                float textWidth = textview.getPaint().measureText(textview.getText().toString());
                // Width is the text width with 15dp on each side, and height is 30dp. Example at
                // density 3 with text 168px wide: 45 + 168 + 45 = 258px.
                int contentWidth = (int) (ConstraintTool.dpToPx(15, v.getContext()) + textWidth + ConstraintTool.dpToPx(15, v.getContext()));
                mEditImageActivity.mPopoverView.setContentSize(new Size(contentWidth, ConstraintTool.dpToPx(30, v.getContext())));
                mEditImageActivity.mPopoverView.setContentView(textview);

                // The popover is added to the activity layout and the flag is set before
                // makeConstraint, so that call lays the popover out.
                mEditImageActivity.mConstraintLayout.addView(mEditImageActivity.mPopoverView);
                mEditImageActivity.mShowPopoverView = true;
                mEditImageActivity.makeConstraint();

                // The popover starts fully transparent and turns opaque after a delay of 100. The
                // null check covers a popover already dismissed before the runnable runs.
                mEditImageActivity.mPopoverView.setAlpha(0.f);
                AllSmallTool.postOnMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mEditImageActivity.mPopoverView != null)
                        {
                            mEditImageActivity.mPopoverView.setAlpha(1.f);
                        }
                    }
                }, 100);

                mEditImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);

                mEditImageActivity.mPopoverView.setOnTouchListener(new View.OnTouchListener()
                {
                    // Belongs to this listener instance; ACTION_DOWN records it and ACTION_UP
                    // reads it.
                    PointF mStartActionPoint;

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            mStartActionPoint = new PointF(event.getX(), event.getY());
                        }
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            // If the popover has already been removed, the event is consumed and
                            // nothing else happens.
                            if (mEditImageActivity.mPopoverView == null)
                            {
                                return true;
                            }

                            // The choice uses the press point, not the release point. A press
                            // inside the content confirms even if the finger lifts elsewhere, and
                            // a press outside only dismisses.
                            if (mEditImageActivity.mPopoverView.pointIsInContentSize((int) mStartActionPoint.x, (int) mStartActionPoint.y))
                            {
                                // Playback stops first, then directions and anchor point lines are
                                // both set to null with a count of 0.
                                mEditImageActivity.setPlaying(false);
                                // 删除箭头
                                mEditImageActivity.mTordeRixView.setDirections(null, 0);
                                // 删除锚点线
                                mEditImageActivity.mTordeRixView.setAnchorPointLines(null, 0);
                                // 关键帧
                                LayerInfo curLayerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                                // Key frames on the current layer are cleared only when some
                                // exist.
                                if (curLayerInfo.mAnimateKeyFrameInfo.existKeyFrame())
                                {
                                    curLayerInfo.mAnimateKeyFrameInfo.clearKeyFrame();
                                }
                                // 更新时间线关键帧
                                if (mEditImageActivity.mTimelinePanelView != null)
                                {
                                    // The timeline thumbnail's key frame marks are reset only when
                                    // the timeline panel exists.
                                    mEditImageActivity.mTimelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                                }
                            }

                            // On both paths the popover is removed and the field is nulled, which
                            // the delayed alpha runnable and the guard above check. The flag is
                            // then cleared and layout is rebuilt.
                            mEditImageActivity.mConstraintLayout.removeView(mEditImageActivity.mPopoverView);
                            mEditImageActivity.mPopoverView = null;

                            mEditImageActivity.mShowPopoverView = false;
                            mEditImageActivity.makeConstraint();

                            mEditImageActivity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                        }

                        // Every event is consumed, so the popover keeps the gesture from
                        // ACTION_DOWN through to ACTION_UP.
                        return true;
                    }
                });
            }
        });

        mBottomToolView.mDeleteImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runs whatever the delete state is, with 0 as the argument to both deletions.
                mEditImageActivity.mTordeRixView.deleteSelectedDirections(0);
                mEditImageActivity.mTordeRixView.deleteSelectedAnchorPointLines(0);
            }
        });
    }

}
