/*
 * Builds the bottom panel used while drawing a palette mask: a MaskPage row, a tab background
 * view, a title label placed relative to that background, and a done label sitting over a
 * background view of the same width. The panel also holds four integer adjustment amounts, four
 * static float values, and an edit mode. Setting the mode pushes the matching mask or erase model
 * to the activity's photo view and asks the activity to refresh and rebuild its constraints. The
 * constructor enters mode 0 itself, so the activity's photo view must be ready before this panel
 * is created.
 */
package com.torderix.demo.EditImage.Palette;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.torderix.sdk.FPTordeRixView;

public class PaletteMaskBottomToolView extends ConstraintLayout {
    public PaletteMaskBottomToolView(EditImageActivity activity) {
        super(activity);
        // Must be stored before setEditModel is called further down, since that method
        // dereferences activity.mTordeRixView.
        this.activity = activity;

        maskPage = new MaskPage(activity);
        maskPage.setId(View.generateViewId());
        // MaskPage does not take the activity in its constructor, so it is handed over here,
        // immediately after creation.
        maskPage.editActivity = activity;
        addView(maskPage);

        {
            // Created before the title label because ViewTool.createLabel takes this view as
            // an argument.
            tabBackground = new View(activity);
            tabBackground.setBackgroundColor(ColorMagager.TabBackgroundColor);
        }

        {
            titleLabel = ViewTool.createTextView(tabBackground, activity);
            titleLabel.setId(View.generateViewId());
            titleLabel.setText("\u7ed8\u5236\u906e\u7f69");
            titleLabel.setTextColor(Color.WHITE);
            titleLabel.setTextSize(14);
            titleLabel.setGravity(Gravity.CENTER);
            addView(titleLabel);
        }

        {
            // Added before doneLabel, so the label draws on top. Children added later draw above
            // earlier ones.
            doneBackground = new WXPayEntryActivity.BackgroundView(activity);
            doneBackground.setBackgroundColor(0xFFFC2B56);
            doneBackground.setR(ConstraintTool.dpToPx(2, getContext()));
            doneBackground.setId(View.generateViewId());
            addView(doneBackground);

            doneLabel = new TextView(activity);
            doneLabel.setId(View.generateViewId());
            doneLabel.setText("\u5b8c\u6210");
            doneLabel.setTextColor(Color.WHITE);
            doneLabel.setTextSize(13);
            doneLabel.setGravity(Gravity.CENTER);
            doneLabel.getPaint().setFakeBoldText(false);
            addView(doneLabel);
        }

        // Added last of all the children, so it draws above everything else in this panel.
        addView(tabBackground);

        // Marks the mask icon selected to match mode 0, which the next line enters.
        maskPage.maskView.setSelected(true);
        // Calls back into the activity's refresh and makeConstraint while this constructor is
        // still running, before the constraint block below has been built.
        setEditModel(0);

        ConstraintSet cs = new ConstraintSet();
        cs.connect(maskPage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        cs.connect(maskPage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        cs.connect(maskPage.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        cs.constrainHeight(maskPage.getId(), ConstraintTool.dpToPx(40, getContext()));

        cs.connect(tabBackground.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        cs.connect(tabBackground.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        cs.connect(tabBackground.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(65, getContext()));
        cs.constrainHeight(tabBackground.getId(), ConstraintTool.dpToPx(1, getContext()));

        cs.connect(titleLabel.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        cs.connect(titleLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.connect(titleLabel.getId(), ConstraintSet.TOP, tabBackground.getId(), ConstraintSet.BOTTOM, 0);
        cs.constrainHeight(titleLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        Paint paint = doneLabel.getPaint();
        // The width is the measured text plus two dpToPx(10) paddings, truncated by the int cast.
        // For example, a 52.6 px text with each padding at 30 px gives 112.6, which becomes 112.
        float textWidth = paint.measureText(doneLabel.getText().toString()) + ConstraintTool.dpToPx(10, getContext()) + ConstraintTool.dpToPx(10, getContext());
        int trueDoneWidth = (int)(textWidth);

        cs.connect(doneLabel.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        cs.constrainWidth(doneLabel.getId(), trueDoneWidth);
        cs.centerVertically(doneLabel.getId(), titleLabel.getId());
        cs.constrainHeight(doneLabel.getId(), ConstraintTool.dpToPx(40, getContext()));

        // The background receives the same trueDoneWidth as the label, but the figure 25 where the
        // label has 40.
        cs.centerHorizontally(doneBackground.getId(),doneLabel.getId());
        cs.constrainWidth(doneBackground.getId(), trueDoneWidth);
        cs.centerVertically(doneBackground.getId(), doneLabel.getId());
        cs.constrainHeight(doneBackground.getId(), ConstraintTool.dpToPx(25, getContext()));

        cs.applyTo(this);
        setConstraintSet(null);
    }

    public MaskPage maskPage;

    public View tabBackground;
    public TextView titleLabel;
    public WXPayEntryActivity.BackgroundView doneBackground;
    public TextView doneLabel;

    /**
     * All four start at 0, and nothing in this class changes them, so isUnadjusted returns true
     * until other code writes one of them.
     */
    public int contrastAdjust = 0;
    public int hueAdjust = 0;
    public int saturationAdjust = 0;
    public int lightnessAdjust = 0;

    /**
     * True only if all four are exactly 0. For example, contrastAdjust 0 with hueAdjust 5 gives
     * false.
     */
    public boolean isUnadjusted() {
        return contrastAdjust == 0 && hueAdjust == 0 && saturationAdjust == 0 && lightnessAdjust == 0;
    }

    /**
     * Static, so every instance of this panel shares one value for each field.
     */
    public static float contrastValue;
    public static float hueValue;
    public static float saturationValue;
    public static float lightnessValue;

    public EditImageActivity activity;

    /**
     * 0 means mask drawing and 1 means erasing. Any other value is stored but sends nothing to the
     * photo view.
     */
    public int editModel = 0;
    public int getEditModel() {
        return editModel;
    }
    /**
     * Both handled modes show the palette mask view and hide the magnifier. Only the EditMaskModel
     * passed differs between them.
     */
    public void setEditModel(int m) {
        editModel = m;
        if(m == 0) {
            activity.mTordeRixView.setEditPaletteMaskModel(FPTordeRixView.EditMaskModel.MaskModel, 0);
            activity.mTordeRixView.setShowPaletteMaskView(true, 0);
            activity.mTordeRixView.setShowMagnifier(false, 0);
        }
        else if(m == 1) {
            activity.mTordeRixView.setEditPaletteMaskModel(FPTordeRixView.EditMaskModel.EraseModel, 0);
            activity.mTordeRixView.setShowPaletteMaskView(true, 0);
            activity.mTordeRixView.setShowMagnifier(false, 0);
        }
        // Runs for every value of m, including repeats and unhandled values, so each call triggers
        // a refresh and a constraint rebuild on the activity.
        activity.updateTordeRixViewModel();
        activity.makeConstraint();
    }

}
