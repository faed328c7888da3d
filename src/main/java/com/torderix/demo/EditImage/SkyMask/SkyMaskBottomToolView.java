/*
 * Assembles the bottom toolbar for the sky-mask step: the MaskPage tool row, a background view, a
 * title label and a next button, all placed by one constraint set in the constructor. MaskPage
 * also writes to the title label, rewriting its text when the user switches between mask and
 * eraser. Tapping next configures the depth-warp bottom tool view and switches the activity to
 * another page. The class also holds per-side expand values that the two-finger gesture in
 * SkyMaskViewsManager adjusts, and a counter that limits the hint dialog to one showing.
 */
package com.torderix.demo.EditImage.SkyMask;

import android.app.Dialog;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ViewTool;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.Foundation.ColorMagager;
import com.torderix.demo.Foundation.CustomDialog;

public class SkyMaskBottomToolView extends ConstraintLayout {
    public EditImageActivity activity;
    public MaskPage maskPage;
    public TextView titleTextView;
    public TextView nextTextView;
    public View backgroundView;
    /**
     * The activity serves as the context for every child and is also handed to maskPage.activity.
     * MaskPage's handlers need that value before any tap.
     */
    public SkyMaskBottomToolView(EditImageActivity activity){
        super(activity);
        this.activity = activity;
        maskPage = new MaskPage(activity);
        maskPage.setId(View.generateViewId());
        maskPage.activity = activity;
        addView(maskPage);

        backgroundView = new View(activity);
        backgroundView.setBackgroundColor(ColorMagager.TabBackgroundColor);

        // The title label is created through ViewTool.createTextView. Its starting text
        // matches the mask tool, which is selected at start.
        titleTextView = ViewTool.createTextView(backgroundView,activity);
        titleTextView.setId(View.generateViewId());
        titleTextView.setText("标记远景区域");
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(14f);
        titleTextView.setGravity(Gravity.CENTER);

        addView(titleTextView);


        nextTextView = new TextView(activity);
        nextTextView.setId(View.generateViewId());
        nextTextView.setText("下一步");
        nextTextView.setTextColor(Color.GREEN);
        nextTextView.setTextSize(14f);
        nextTextView.setGravity(Gravity.CENTER);

        addView(nextTextView);
        // The depth-warp bottom tool view is switched to the sky-mirror UI, flagged with
        // oneClickPending and has its depth images initialised before setPageType runs, so that view
        // is already configured when the page is pushed.
        nextTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.depthWarpViewsManager.bottomToolView.setIsForSkyMirrorUI(true);
                activity.depthWarpViewsManager.bottomToolView.oneClickPending = true;
                activity.depthWarpViewsManager.bottomToolView.initDepthImages();
                activity.setPageType(18, EditImageActivity.PageShowType.push,true,null);
            }
        });
        // backgroundView is created before the two labels but added to the layout after them.
        addView(backgroundView);

        // Selects the mask tool again; MaskPage already selected it in its own constructor.
        maskPage.maskView.setSelected(true);

        //set contraint
        ConstraintSet constraintSet;
        int leftPadding ;
        int topPadding;
        int itemWidth ;
        int itemHeight ;

        // The padding and size variables are reused for each child in turn, so every block must
        // set each value it uses before calling the constraint methods.
        constraintSet = new ConstraintSet();
        leftPadding = 0;
        topPadding = 0;
        // maskPage is given 40dp as itemHeight with zero padding, e.g. 120px on a 3x density
        // screen.
        itemHeight = ConstraintTool.dpToPx(40,getContext());

        constraintSet.connect(maskPage.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,leftPadding);
        constraintSet.connect(maskPage.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,leftPadding);
        constraintSet.connect(maskPage.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,topPadding);
        constraintSet.constrainHeight(maskPage.getId(),itemHeight);


        leftPadding = 0;
        // For backgroundView the values used are 65dp as topPadding and 1dp as itemHeight.
        topPadding = ConstraintTool.dpToPx(65,getContext());
        itemHeight = ConstraintTool.dpToPx(1,getContext());
        constraintSet.connect(backgroundView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,leftPadding);

        constraintSet.connect(backgroundView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,leftPadding);

        constraintSet.connect(backgroundView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM,topPadding);
        constraintSet.constrainHeight(backgroundView.getId(),itemHeight);




        leftPadding = ConstraintTool.dpToPx(10,getContext());
        topPadding = 0;
        itemHeight = ConstraintTool.dpToPx(40,getContext());

        constraintSet.connect(titleTextView.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,leftPadding);
        constraintSet.connect(titleTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,leftPadding);
        constraintSet.connect(titleTextView.getId(),ConstraintSet.TOP,backgroundView.getId(),ConstraintSet.BOTTOM,topPadding);
        constraintSet.constrainHeight(titleTextView.getId(),itemHeight);


        // The next button's width comes from its own text measured with its own paint, plus 2dp.
        // For example, a 56px label on a 2x density screen gives 56 + 4 = 60px, and the (int) cast
        // drops any fraction of the measured width.
        TextPaint titleTextViewPaint = nextTextView.getPaint();
        float itemWidthF =  ViewTool.measureTextWidth(nextTextView,titleTextViewPaint);
        leftPadding = ConstraintTool.dpToPx(10,getContext());
        topPadding = 0;
        itemWidth = (int) itemWidthF + ConstraintTool.dpToPx(2,getContext());
        itemHeight = ConstraintTool.dpToPx(40,getContext());

        constraintSet.connect(nextTextView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,leftPadding);
        constraintSet.connect(nextTextView.getId(),ConstraintSet.TOP,backgroundView.getId(),ConstraintSet.BOTTOM,topPadding);
        constraintSet.constrainWidth(nextTextView.getId(),itemWidth);
        constraintSet.constrainHeight(nextTextView.getId(),itemHeight);
        constraintSet.applyTo(this);
        setConstraintSet(null);


    }


    public static float leftOffset;
    public static float topOffset;
    public static float rightOffset;
    public static float bottomOffset;
    /**
     * Per-side expand values in pixels. SkyMaskViewsManager changes them during pinch and drag,
     * then calls activity.makeConstraint; the values can be positive or negative.
     */
    public int leftExpand = 0;
    public int rightExpand = 0;
    public int topExpand = 0;
    public int bottomExpand = 0;
    /**
     * Returns true only when all four instance expand values are zero; the static offset fields
     * play no part in the check.
     */
    public boolean isOffsetZero(){
        if(leftExpand == 0 && rightExpand == 0 && topExpand == 0 && bottomExpand == 0){
            return true;
        }else{
            return false;
        }
    }
    /**
     * Counts calls to showHintDialog. The dialog appears only on the call that brings the count to
     * exactly 1, so later calls return early as long as the counter is not reset.
     */
    public int hintShownCount = 0;
    public void showHintDialog(){
        hintShownCount += 1;
        if(hintShownCount != 1){
            return;
        }
        CustomDialog.HintDialog dialog = new CustomDialog.HintDialog(activity);
        dialog.mTitleTextView.setText("标记远景区域");
        dialog.mMsgTextView.setText("请涂抹远景区域及其远景的倒影、不要涂抹天空和近景、如果没有明显的远景，在天际线画一条线即可");
        dialog.mOkTextView.setText("我知道了");
        dialog.setOnlyShowOk(true);
        // The dialog is fixed at 250dp wide, e.g. 750px on a 3x density screen, and its height is
        // taken from the dialog's own calculation for that width.
        int width = ConstraintTool.dpToPx(250,activity);
        int height = dialog.getHeightForFixWidth(width);
        final Dialog cdialog = CustomDialog.showDialog(activity,dialog, width,height);
        // OK is the only button shown, and it dismisses the Dialog returned by showDialog.
        dialog.mOkTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cdialog.dismiss();
            }
        });
    }


}
