/*
 * Builds the panel for managing ripple sources on the current layer. It shows a centred hint while
 * the layer has no ripple points. Once points exist, it shows either a delete button or a done
 * button, both stacked in the same spot. makeConstraint both lays out the children and decides
 * which are visible from the current layer and deleteStyle, so every state change ends by calling
 * it. Taps on delete or done flip deleteStyle through setIsDeleteUIStyle, which repaints the
 * activity's ripple overlay and re-runs makeConstraint. A pre-draw listener re-runs makeConstraint
 * whenever the page size changes.
 */
package com.torderix.demo.EditImage.Ripple;

import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.LayerInfo;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.wxapi.WXPayEntryActivity;

public class RippleSourcePage extends ConstraintLayout {
    public EditImageActivity activity;

    public TextView hintText = null;
    /**
     * The background under the delete label, paired with deleteLabel, with which it shares the
     * same click action.
     */
    public WXPayEntryActivity.BackgroundView deleteButton;
    public TextView deleteLabel;
    public WXPayEntryActivity.BackgroundView doneButton;
    public TextView doneLabel;
    /**
     * When ripple points exist, false shows the delete button and true shows the done button.
     * setIsDeleteUIStyle is the path that also refreshes the view.
     */
    public boolean deleteStyle = false;
    /**
     * These hold the size seen at the last rebuild. Both start at 0, so the first pre-draw with a
     * real size triggers makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        // The hint is pinned to all four parent edges, so it fills the page and its CENTER gravity puts the text in the middle.
        constraintSet.connect(hintText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(hintText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(hintText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(hintText.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        TextPaint textPaint = deleteLabel.getPaint();
        // The label width is the text width plus 10dp on each side. For example, 40px of text at
        // 3px per dp gives 40 + 30 + 30 = 100px.
        int deleteLabelWidth = (int) (textPaint.measureText(deleteLabel.getText().toString()) + ConstraintTool.dpToPx(10, getContext()) + ConstraintTool.dpToPx(10, getContext()));
        TextPaint doneLabelPaint = doneLabel.getPaint();

        int doneLabelWidth = (int) (doneLabelPaint.measureText(doneLabel.getText().toString()) + ConstraintTool.dpToPx(10, getContext()) + ConstraintTool.dpToPx(10, getContext()));

        // Both buttons take the larger of the two widths, so swapping one for the other does not
        // change the size.
        int width = Math.max(deleteLabelWidth, doneLabelWidth);
        // Each button is centred on its own label rather than on the parent. At 25dp tall inside a
        // 40dp label, the label box overhangs the button by 7.5dp above and below.
        constraintSet.centerHorizontally(deleteButton.getId(), deleteLabel.getId());
        constraintSet.constrainWidth(deleteButton.getId(), width);
        constraintSet.centerVertically(deleteButton.getId(), deleteLabel.getId());
        constraintSet.constrainHeight(deleteButton.getId(), ConstraintTool.dpToPx(25, this.getContext()));

        // Both labels are centred on the parent, so delete and done occupy exactly the same place
        // and only visibility decides which one is seen.
        constraintSet.centerHorizontally(deleteLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.centerVertically(deleteLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(deleteLabel.getId(), width);
        constraintSet.constrainHeight(deleteLabel.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        constraintSet.centerHorizontally(doneButton.getId(), doneLabel.getId());
        constraintSet.constrainWidth(doneButton.getId(), width);
        constraintSet.centerVertically(doneButton.getId(), doneLabel.getId());
        constraintSet.constrainHeight(doneButton.getId(), ConstraintTool.dpToPx(25, this.getContext()));

        constraintSet.centerHorizontally(doneLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.centerVertically(doneLabel.getId(), ConstraintSet.PARENT_ID);
        constraintSet.constrainWidth(doneLabel.getId(), width);
        constraintSet.constrainHeight(doneLabel.getId(), ConstraintTool.dpToPx(40, this.getContext()));

        // The layout is applied before the early returns below, so a missing layer still gets
        // correct geometry and simply keeps its previous visibility.
        constraintSet.applyTo(this);
        this.setConstraintSet(null);


        // With no window info or no current layer, visibility is left as it was last set.
        if (WindowInfo.shareWindowInfo() == null) {
            return;
        }
        LayerInfo top = WindowInfo.shareWindowInfo().getCurrentLayerInfo();
        if (top == null) {
            return;
        }

        // Hint when there are no ripple sources; otherwise either the delete or the done button
        if (top.rippleInfo != null && top.rippleInfo.ripplePointInfos != null && top.rippleInfo.ripplePointInfos.size() != 0) {
            // A true deleteStyle shows done in place of delete, so tapping delete swaps to done
            // and tapping done swaps back.
            if (deleteStyle) {
                hintText.setVisibility(INVISIBLE);
                deleteButton.setVisibility(INVISIBLE);
                deleteLabel.setVisibility(INVISIBLE);
                doneButton.setVisibility(VISIBLE);
                doneLabel.setVisibility(VISIBLE);
            } else {
                hintText.setVisibility(INVISIBLE);
                deleteButton.setVisibility(VISIBLE);
                deleteLabel.setVisibility(VISIBLE);
                doneButton.setVisibility(INVISIBLE);
                doneLabel.setVisibility(INVISIBLE);
            }
        } else {
            hintText.setVisibility(VISIBLE);
            deleteButton.setVisibility(INVISIBLE);
            deleteLabel.setVisibility(INVISIBLE);
            doneButton.setVisibility(INVISIBLE);
            doneLabel.setVisibility(INVISIBLE);
        }
    }

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public RippleSourcePage(EditImageActivity act) {
        super(act);
        activity = act;


        hintText = new TextView(act);
        hintText.setId(View.generateViewId());
        hintText.setText("快速双击照片，添加至多10个波源");
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(12.0f);
        hintText.setGravity(android.view.Gravity.CENTER);
        addView(hintText);

        // Button and label both get click handlers. The 40dp label is added after its 25dp button,
        // so it is drawn on top, covers the button's full width and takes the taps over it.
        deleteButton = new WXPayEntryActivity.BackgroundView(act);
        deleteButton.setBackgroundColor(0xFFFC2B56);
        deleteButton.setR(ConstraintTool.dpToPx(2, getContext()));
        deleteButton.setId(View.generateViewId());
        addView(deleteButton);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsDeleteUIStyle(true);
            }
        });

        deleteLabel = new TextView(act);
        deleteLabel.setId(View.generateViewId());
        deleteLabel.setText("删除");
        deleteLabel.setTextColor(Color.WHITE);
        deleteLabel.setTextSize(13.0f);
        deleteLabel.setGravity(android.view.Gravity.CENTER);
        deleteLabel.getPaint().setFakeBoldText(false);
        addView(deleteLabel);
        deleteLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsDeleteUIStyle(true);
            }
        });

        doneButton = new WXPayEntryActivity.BackgroundView(act);
        doneButton.setBackgroundColor(0xFFFC2B56);
        doneButton.setR(ConstraintTool.dpToPx(2, getContext()));
        doneButton.setId(View.generateViewId());
        addView(doneButton);
        doneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsDeleteUIStyle(false);
            }
        });

        doneLabel = new TextView(act);
        doneLabel.setId(View.generateViewId());
        doneLabel.setText("完成");
        doneLabel.setTextColor(Color.WHITE);
        doneLabel.setTextSize(13.0f);
        doneLabel.setGravity(android.view.Gravity.CENTER);
        doneLabel.getPaint().setFakeBoldText(false);
        addView(doneLabel);
        doneLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsDeleteUIStyle(false);
            }
        });

        // This first build runs before the page has a size. The pre-draw listener repeats it once
        // real dimensions arrive.
        this.makeConstraint();

        // Rebuild the constraints whenever the page size changes
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int cx = RippleSourcePage.this.getWidth();
                int cy = RippleSourcePage.this.getHeight();
                // The rebuild runs only on a size change, since otherwise applyTo inside
                // makeConstraint would run before every frame.
                if (RippleSourcePage.this.lastWidth != cx || RippleSourcePage.this.lastHeight != cy) {
                    RippleSourcePage.this.makeConstraint();
                    RippleSourcePage.this.lastWidth = cx;
                    RippleSourcePage.this.lastHeight = cy;
                }
                // Returning true lets the current draw pass proceed.
                return true;
            }
        });
    }

    /**
     * The flag is stored before the overlay repaint and the rebuild, so both run after the change.
     * makeConstraint then swaps the visible button.
     */
    public void setIsDeleteUIStyle(boolean isDelete) {
        this.deleteStyle = isDelete;
        this.activity.rippleViewsManager.rippleView.invalidate();
        this.makeConstraint();
    }
}
