/*
 * Builds a row of four radio buttons with text labels that set one sway direction shared by the
 * current layer's X, Y and Z sway info. Clicking a radio or its label calls the matching static
 * select method. That method writes the direction to all three axes, syncs the four radio states,
 * reapplies the sway through the XYZ tool view using that view's value slider, then commits and
 * refreshes. The click handler then ends any preview. makeConstraint centers the row from the
 * measured label widths, and a pre-draw listener reruns it whenever the view's size changes.
 */
package com.torderix.demo.EditImage.Sway_XYZ;

import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo;
import com.torderix.demo.EditImage.LayerModel.SwayKeyFrameInfo_XYZ;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.Foundation.RadioButton;

public class RootPage_XYZ extends ConstraintLayout {
    /**
     * Source of the sway tool views and the preview state used by the select methods and click
     * handlers; set once in the constructor.
     */
    public EditImageActivity activity = null;

    public RadioButton leftRadio;
    public TextView leftLabel;

    public RadioButton topRadio;
    public TextView topLabel;

    public RadioButton rightRadio;
    public TextView rightLabel;

    public RadioButton bottomRadio;
    public TextView bottomLabel;

    /**
     * Size seen at the last rebuild. Both start at 0, so a first measured size of 0 by 0 does not
     * rerun makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    /**
     * The four select methods use direction codes 0 left, 1 top, 2 right and 3 bottom. Only X's
     * direction is read to decide whether anything changes, while Y and Z are always overwritten
     * with the same code, so the three axes hold equal directions after any select call. Selecting
     * the direction already held does nothing: there is no apply, commit or refresh.
     */
    public static void selectLeft(RootPage_XYZ rootPage) {
        SwayBottomToolView_XYZ parent = rootPage.activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ frameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo frameInfoX = frameInfo.swayX;
        SwayKeyFrameInfo frameInfoY = frameInfo.swayY;
        SwayKeyFrameInfo frameInfoZ = frameInfo.swayZ;

        // This early exit keeps a repeated click from reapplying the sway and committing again.
        if (frameInfoX.mRoot != 0) {
            frameInfoX.mRoot = 0;
            frameInfoY.mRoot = 0;
            frameInfoZ.mRoot = 0;
            // Each radio's state is recomputed from the new code, so exactly one of the four ends
            // up selected.
            rootPage.leftRadio.setSelected(frameInfoX.mRoot == 0);
            rootPage.topRadio.setSelected(frameInfoX.mRoot == 1);
            rootPage.rightRadio.setSelected(frameInfoX.mRoot == 2);
            rootPage.bottomRadio.setSelected(frameInfoX.mRoot == 3);
            // The value slider's reading is truncated to an int, so 37.9 becomes 37, and is passed
            // along with the new direction.
            parent.createSplitLines((int) parent.nodePage.slider.getCurrentValue(), frameInfoX.mRoot);
            // The commit runs after the direction and sway have been applied, and refresh runs
            // last, after both.
            frameInfo.clearAll();
            parent.updateApplyState();
        }
    }

    /**
     * Same steps as selectLeft with code 1. A change to the update order has to be made in all
     * four select methods to keep them consistent.
     */
    public static void selectTop(RootPage_XYZ rootPage) {
        SwayBottomToolView_XYZ parent = rootPage.activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ frameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo frameInfoX = frameInfo.swayX;
        SwayKeyFrameInfo frameInfoY = frameInfo.swayY;
        SwayKeyFrameInfo frameInfoZ = frameInfo.swayZ;

        if (frameInfoX.mRoot != 1) {
            frameInfoX.mRoot = 1;
            frameInfoY.mRoot = 1;
            frameInfoZ.mRoot = 1;
            rootPage.leftRadio.setSelected(frameInfoX.mRoot == 0);
            rootPage.topRadio.setSelected(frameInfoX.mRoot == 1);
            rootPage.rightRadio.setSelected(frameInfoX.mRoot == 2);
            rootPage.bottomRadio.setSelected(frameInfoX.mRoot == 3);
            parent.createSplitLines((int) parent.nodePage.slider.getCurrentValue(), frameInfoX.mRoot);
            frameInfo.clearAll();
            parent.updateApplyState();
        }
    }

    /**
     * Same steps as selectLeft with code 2.
     */
    public static void selectRight(RootPage_XYZ rootPage) {
        SwayBottomToolView_XYZ parent = rootPage.activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ frameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo frameInfoX = frameInfo.swayX;
        SwayKeyFrameInfo frameInfoY = frameInfo.swayY;
        SwayKeyFrameInfo frameInfoZ = frameInfo.swayZ;

        if (frameInfoX.mRoot != 2) {
            frameInfoX.mRoot = 2;
            frameInfoY.mRoot = 2;
            frameInfoZ.mRoot = 2;
            rootPage.leftRadio.setSelected(frameInfoX.mRoot == 0);
            rootPage.topRadio.setSelected(frameInfoX.mRoot == 1);
            rootPage.rightRadio.setSelected(frameInfoX.mRoot == 2);
            rootPage.bottomRadio.setSelected(frameInfoX.mRoot == 3);
            parent.createSplitLines((int) parent.nodePage.slider.getCurrentValue(), frameInfoX.mRoot);
            frameInfo.clearAll();
            parent.updateApplyState();
        }
    }

    /**
     * Same steps as selectLeft with code 3, the code matching the bottom radio that the
     * constructor marks as selected.
     */
    public static void selectBottom(RootPage_XYZ rootPage) {
        SwayBottomToolView_XYZ parent = rootPage.activity.swayViewsManagerXYZ.bottomToolView;
        SwayKeyFrameInfo_XYZ frameInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().swayKeyFrameInfoXYZ;
        SwayKeyFrameInfo frameInfoX = frameInfo.swayX;
        SwayKeyFrameInfo frameInfoY = frameInfo.swayY;
        SwayKeyFrameInfo frameInfoZ = frameInfo.swayZ;

        if (frameInfoX.mRoot != 3) {
            frameInfoX.mRoot = 3;
            frameInfoY.mRoot = 3;
            frameInfoZ.mRoot = 3;
            rootPage.leftRadio.setSelected(frameInfoX.mRoot == 0);
            rootPage.topRadio.setSelected(frameInfoX.mRoot == 1);
            rootPage.rightRadio.setSelected(frameInfoX.mRoot == 2);
            rootPage.bottomRadio.setSelected(frameInfoX.mRoot == 3);
            parent.createSplitLines((int) parent.nodePage.slider.getCurrentValue(), frameInfoX.mRoot);
            frameInfo.clearAll();
            parent.updateApplyState();
        }
    }

    /**
     * Gives every radio and label a generated id so makeConstraint can refer to it, then attaches
     * click handlers. Each radio and its label share the same handler body, so tapping either one
     * has the same effect.
     */
    public RootPage_XYZ(EditImageActivity editImageActivity) {
        super(editImageActivity);
        activity = editImageActivity;

        leftRadio = new RadioButton(editImageActivity);
        leftRadio.setId(View.generateViewId());
        addView(leftRadio);
        leftRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootPage_XYZ.selectLeft(RootPage_XYZ.this);

                // Preview is switched off after every click, even when the direction was already
                // selected and the select call changed nothing.
                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        // Labels use white 12sp text. The size has to be set before makeConstraint measures the
        // text with the label's paint.
        leftLabel = new TextView(editImageActivity);
        leftLabel.setId(View.generateViewId());
        leftLabel.setText("左边");
        leftLabel.setTextColor(0xFFFFFFFF);
        leftLabel.setTextSize(12);
        leftLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        addView(leftLabel);
        leftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootPage_XYZ.selectLeft(RootPage_XYZ.this);

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        topRadio = new RadioButton(editImageActivity);
        topRadio.setId(View.generateViewId());
        addView(topRadio);
        topRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootPage_XYZ.selectTop(RootPage_XYZ.this);

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        topLabel = new TextView(editImageActivity);
        topLabel.setId(View.generateViewId());
        topLabel.setText("上边");
        topLabel.setTextColor(0xFFFFFFFF);
        topLabel.setTextSize(12);
        topLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        addView(topLabel);
        topLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootPage_XYZ.selectTop(RootPage_XYZ.this);

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        rightRadio = new RadioButton(editImageActivity);
        rightRadio.setId(View.generateViewId());
        addView(rightRadio);
        rightRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootPage_XYZ.selectRight(RootPage_XYZ.this);

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        rightLabel = new TextView(editImageActivity);
        rightLabel.setId(View.generateViewId());
        rightLabel.setText("右边");
        rightLabel.setTextColor(0xFFFFFFFF);
        rightLabel.setTextSize(12);
        rightLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        addView(rightLabel);
        rightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootPage_XYZ.selectRight(RootPage_XYZ.this);

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        bottomRadio = new RadioButton(editImageActivity);
        bottomRadio.setId(View.generateViewId());
        // Only the bottom radio starts selected, and this is set without reading the current
        // layer's direction. The radio states are synced from the model only when a select method
        // makes a change.
        bottomRadio.setSelected(true);
        addView(bottomRadio);
        bottomRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootPage_XYZ.selectBottom(RootPage_XYZ.this);

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        bottomLabel = new TextView(editImageActivity);
        bottomLabel.setId(View.generateViewId());
        bottomLabel.setText("下边");
        bottomLabel.setTextColor(0xFFFFFFFF);
        bottomLabel.setTextSize(12);
        bottomLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        addView(bottomLabel);
        bottomLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RootPage_XYZ.selectBottom(RootPage_XYZ.this);

                if (activity.getPlaying()) {
                    activity.setPlaying(false);
                }
            }
        });

        // This first run happens while getWidth() is still 0, so the margin comes out negative.
        // The pre-draw listener below recomputes it once a real size is known.
        makeConstraint();

        // Runs before every frame but rebuilds the constraints only when the width or height
        // differs from the last seen size. Returning true lets the draw go ahead.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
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
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public final void makeConstraint() {
        ConstraintSet cs = new ConstraintSet();

        // Each label's width is its measured text width plus 2dp. The text is measured with the
        // label's own paint, so the width follows its 12sp size.
        int leftLabelTextWidth = (int) leftLabel.getPaint().measureText(leftLabel.getText().toString());
        int leftLabelWidth = ConstraintTool.dpToPx(2.0f, getContext()) + leftLabelTextWidth;

        int topLabelTextWidth = (int) topLabel.getPaint().measureText(topLabel.getText().toString());
        int topLabelWidth = ConstraintTool.dpToPx(2.0f, getContext()) + topLabelTextWidth;

        int rightLabelTextWidth = (int) rightLabel.getPaint().measureText(rightLabel.getText().toString());
        int rightLabelWidth = ConstraintTool.dpToPx(2.0f, getContext()) + rightLabelTextWidth;

        int bottomLabelTextWidth = (int) bottomLabel.getPaint().measureText(bottomLabel.getText().toString());
        int bottomLabelWidth = ConstraintTool.dpToPx(2.0f, getContext()) + bottomLabelTextWidth;

        int radioWidth = ConstraintTool.dpToPx(13, getContext());
        int interval = ConstraintTool.dpToPx(5, getContext());

        // Total row width is four radios, four labels and three intervals, one between each label
        // and the next radio. For example, with radioWidth 39, interval 15 and every label 78 px,
        // the total is 156 + 312 + 45 = 513.
        int allWidth = radioWidth + leftLabelWidth + interval + radioWidth + topLabelWidth + interval + radioWidth + rightLabelWidth + interval + radioWidth + bottomLabelWidth;
        // Half of the leftover width. Integer division drops the remainder, so (1080 - 513) / 2
        // gives 283. The value goes negative when the row is wider than the view.
        int margin = (getWidth() - allWidth) / 2;

        {
            // Only the left radio receives margin, paired with the parent. Every later view
            // passes the previous view's id, so this single value positions the whole row.
            cs.connect(leftRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, margin);
            cs.constrainWidth(leftRadio.getId(), radioWidth);
            cs.centerVertically(leftRadio.getId(), ConstraintSet.PARENT_ID);
            cs.constrainHeight(leftRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            // Labels pass a 0dp gap against their own radio, while every radio after the first
            // passes interval against the previous label.
            cs.connect(leftLabel.getId(), ConstraintSet.LEFT, leftRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            cs.constrainWidth(leftLabel.getId(), leftLabelWidth);
            cs.centerVertically(leftLabel.getId(), ConstraintSet.PARENT_ID);
            cs.constrainHeight(leftLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(topRadio.getId(), ConstraintSet.LEFT, leftLabel.getId(), ConstraintSet.RIGHT, interval);
            cs.constrainWidth(topRadio.getId(), radioWidth);
            cs.centerVertically(topRadio.getId(), ConstraintSet.PARENT_ID);
            cs.constrainHeight(topRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(topLabel.getId(), ConstraintSet.LEFT, topRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            cs.constrainWidth(topLabel.getId(), topLabelWidth);
            cs.centerVertically(topLabel.getId(), ConstraintSet.PARENT_ID);
            cs.constrainHeight(topLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(rightRadio.getId(), ConstraintSet.LEFT, topLabel.getId(), ConstraintSet.RIGHT, interval);
            cs.constrainWidth(rightRadio.getId(), radioWidth);
            cs.centerVertically(rightRadio.getId(), ConstraintSet.PARENT_ID);
            cs.constrainHeight(rightRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(rightLabel.getId(), ConstraintSet.LEFT, rightRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            cs.constrainWidth(rightLabel.getId(), rightLabelWidth);
            cs.centerVertically(rightLabel.getId(), ConstraintSet.PARENT_ID);
            cs.constrainHeight(rightLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(bottomRadio.getId(), ConstraintSet.LEFT, rightLabel.getId(), ConstraintSet.RIGHT, interval);
            cs.constrainWidth(bottomRadio.getId(), radioWidth);
            cs.centerVertically(bottomRadio.getId(), ConstraintSet.PARENT_ID);
            cs.constrainHeight(bottomRadio.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        {
            cs.connect(bottomLabel.getId(), ConstraintSet.LEFT, bottomRadio.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
            cs.constrainWidth(bottomLabel.getId(), bottomLabelWidth);
            cs.centerVertically(bottomLabel.getId(), ConstraintSet.PARENT_ID);
            cs.constrainHeight(bottomLabel.getId(), ConstraintTool.dpToPx(30, getContext()));
        }

        // Called only after values for all eight views have been added to cs.
        cs.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Assigned in the constructor and registered there on this view's tree observer.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
