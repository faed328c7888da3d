/*
 * Builds a toolbar row with two icons. The trash icon deletes the selected directions and anchor
 * point lines. The clear icon, after confirmation in a popover, removes all directions, anchor
 * lines and key frames from the current layer. Each icon has an Enable/Disable state whose setter
 * swaps between the normal image and the _gary one, and only the clear click checks its state. The
 * popover lives in the activity: this page creates it, adds it to rootLayout and sets
 * popoverViewShown, and its touch listener removes it and resets those fields.
 */
package com.torderix.demo.EditImage.Flow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextPaint;
import android.util.Size;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.PopoverView;
import com.torderix.demo.Foundation.TimelinePanelView;
import com.torderix.demo.R;

public class DeletePage extends ConstraintLayout {
    public enum State {
        Enable,
        Disable
    }
    public EditImageActivity activity;
    public ImageView clearButton;
    public ImageView deleteButton;

    public State clearState = State.Disable;
    public State deleteState = State.Disable;

    public State getClearState() {
        return clearState;
    }
    /**
     * Sets the image now and again 100 ms later. The delayed run reads the field at that moment,
     * so if the state changes within the delay, the final image matches the latest state.
     */
    public void setClearState(State state) {
        this.clearState = state;
        if (this.clearState == State.Enable) {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear, clearButton);
        }
        else if (this.clearState == State.Disable) {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear_gary, clearButton);
        }
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (clearState == State.Enable) {
                    AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear, clearButton);
                }
                else if (clearState == State.Disable) {
                    AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear_gary, clearButton);
                }
            }
        }, 100);
    }
    /**
     * Same two-step image update as setClearState, applied to the trash icon.
     */
    public void setDeleteState(State state) {
        this.deleteState = state;
        if (this.deleteState == State.Enable) {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash, deleteButton);
        }
        else if (this.deleteState == State.Disable) {
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash_gary, deleteButton);
        }
        AllSmallTool.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (deleteState == State.Enable) {
                    AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash, deleteButton);
                }
                else if (deleteState == State.Disable) {
                    AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash_gary, deleteButton);
                }
            }
        }, 100);
    }

    public DeletePage(EditImageActivity activity) {
        super(activity);
        this.activity = activity;
        {  ///< clearButton
            clearButton = new ImageView(activity);
            clearButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            clearButton.setId(generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.clear_gary, clearButton);
            int padding = ConstraintTool.dpToPx(8, activity);
            clearButton.setPadding(padding, padding, padding, padding);
            this.addView(clearButton);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public void onClick(View v) {
                    // A disabled clear icon ignores clicks, so no popover appears.
                    if (getClearState() == State.Disable) return;
                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    // The arrow points down at the horizontal center of the icon's top edge, in
                    // screen coordinates.
                    Point anchor = new Point(pos[0]+v.getWidth()/2, pos[1]);
                    activity.mPopoverView = new PopoverView(v.getContext());
                    activity.mPopoverView.setId(ViewGroup.generateViewId());
                    activity.mPopoverView.setArrowPoint(anchor);
                    activity.mPopoverView.setArrowDirection(PopoverView.PopoverContentBackgroundView.PopoverArrowDirection.Down);
                    Context context = v.getContext();
                    TextView contentView = new TextView(context);
                    contentView.setText("清空所有");
                    contentView.setTextColor(0xffff0000);
                    contentView.setTextSize(14);
                    contentView.setGravity(Gravity.CENTER);
                    TextPaint p = contentView.getPaint();
                    p.setFakeBoldText(true);
                    // Width is the text, measured after setFakeBoldText so the bold glyphs count,
                    // with 15 dp on each side. At density 3 and 120 px of text this gives 45 + 120
                    // + 45 = 210 px wide and 90 px tall.
                    int contentViewWidth = (int)(ConstraintTool.dpToPx(15, v.getContext())+p.measureText(contentView.getText().toString())+ConstraintTool.dpToPx(15, v.getContext()));
                    int contentViewHeight = ConstraintTool.dpToPx(30, v.getContext());
                    activity.mPopoverView.setContentSize(new Size(contentViewWidth, contentViewHeight));
                    activity.mPopoverView.setContentView(contentView);
                    // The popover is added and the flag set before activity.makeConstraint. The
                    // touch listener below undoes both and calls makeConstraint again.
                    activity.mConstraintLayout.addView(activity.mPopoverView);
                    activity.mShowPopoverView = true;
                    activity.makeConstraint();
                    // The popover starts invisible and becomes opaque after 100 ms, but only if it
                    // was not dismissed in the meantime.
                    activity.mPopoverView.setAlpha(0.f);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity.mPopoverView != null) {
                                activity.mPopoverView.setAlpha(1.f);
                            }
                        }
                    }, 100);
                    activity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                    // Consumes every touch, and any release dismisses the popover. The clear runs
                    // only when the press began inside the content area, because the check uses
                    // the ACTION_DOWN point, not the release point.
                    activity.mPopoverView.setOnTouchListener(new OnTouchListener() {
                        PointF startPoint;
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                startPoint = new PointF(event.getX(), event.getY());
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                // The popover may already be gone after an earlier release. In
                                // that case the touch is consumed and nothing else happens.
                                if (activity.mPopoverView == null) return true;
                                if (activity.mPopoverView.pointIsInContentSize((int)startPoint.x, (int)startPoint.y)) {
                                    // Playback stops first. Then tordeRixView and the current
                                    // layer's animateInfo both drop their directions and anchor
                                    // lines, so the view and the model end up empty together.
                                    activity.setPlaying(false);
                                    activity.mTordeRixView.setDirections(null, 0);
                                    activity.mTordeRixView.setAnchorPointLines(null, 0);
                                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setDirections(null);
                                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setAnchorPointLines(null);
                                    LayerInfo layerInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
                                    // Key frames are cleared only when present. The thumbnail's
                                    // key frame marks are reset only if the timeline panel exists.
                                    if (layerInfo.mAnimateKeyFrameInfo.existKeyFrame()) {
                                        layerInfo.mAnimateKeyFrameInfo.clearKeyFrame();
                                    }
                                    TimelinePanelView timelinePanelView = activity.mTimelinePanelView;
                                    if (timelinePanelView != null) {
                                        timelinePanelView.firstVideoThumbnailView().setKeyFramePTS(null);
                                    }
                                }
                                // Runs for both outcomes, returning the activity's popover fields
                                // to the no-popover state.
                                activity.mConstraintLayout.removeView(activity.mPopoverView);
                                activity.mPopoverView = null;
                                activity.mShowPopoverView = false;
                                activity.makeConstraint();
                                activity.updateNavigationBarsAlphaWidthAnimated(false, EditImageActivity.PageShowType.none);
                            }

                            return true;
                        }
                    });

                }
            });
        }
        {    ///< deleteButton
            deleteButton = new ImageView(activity);
            deleteButton.setId(generateViewId());
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.trash_gary, deleteButton);
            deleteButton.setPadding(ConstraintTool.dpToPx(8, activity), ConstraintTool.dpToPx(8, activity), ConstraintTool.dpToPx(8, activity), ConstraintTool.dpToPx(8, activity));
            this.addView(deleteButton);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the selected items in tordeRixView first, then copies the view's
                    // remaining lists into the current layer's animateInfo so the model matches
                    // what is shown. deleteState is not checked.
                    activity.mTordeRixView.deleteSelectedDirections(0);
                    activity.mTordeRixView.deleteSelectedAnchorPointLines(0);
                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setDirections(activity.mTordeRixView.getDirections(0));
                    WindowInfo.shareWindowInfo().getCurrentLayerInfo().mAnimateInfo.setAnchorPointLines(activity.mTordeRixView.getAnchorPointLines(0));
                }
            });
        }
        // At construction the width is 0, so these positions hold only until the pre-draw listener
        // sees a real size.
        makeConstraint();
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if (lastWidth != width || lastHeight != height) {
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });

    }
    /**
     * Places the trash icon centered on the left quarter point and the clear icon centered on the
     * right quarter point, both 40 dp square at the top. At 1080 px wide and density 3 each margin
     * is 1080/4 - 60 = 210 px. The trash icon spans 210 to 330 px from the left, and the clear
     * icon spans 210 to 330 px from the right.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet;
        {
            constraintSet = new ConstraintSet();
            constraintSet.connect(deleteButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, (getWidth()/4)-ConstraintTool.dpToPx(20, getContext()));
            constraintSet.constrainWidth(deleteButton.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.connect(deleteButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainHeight(deleteButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        {
            constraintSet.connect(clearButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, (getWidth()/4)-ConstraintTool.dpToPx(20, getContext()));
            constraintSet.constrainWidth(clearButton.getId(), ConstraintTool.dpToPx(40, getContext()));
            constraintSet.connect(clearButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
            constraintSet.constrainHeight(clearButton.getId(), ConstraintTool.dpToPx(40, getContext()));
        }
        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Size at the last rebuild. A pre-draw at a different size rebuilds the layout and updates
     * both values.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
