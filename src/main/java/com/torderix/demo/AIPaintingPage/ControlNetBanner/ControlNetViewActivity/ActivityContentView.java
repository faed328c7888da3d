/*
 * Builds the content of the control-image editing screen: a mask drawing view sized to an aspect
 * ratio, a bottom tool view and, unless noColorList is set, a color list that can be shown or
 * hidden. makeConstraint recomputes the whole layout from aspect, colorListHidden and noColorList,
 * and is rerun by setAspect, by setHiddenColorListView and at the end of each mask touch. Picking
 * a color updates the pen swatch in the bottom tool view, and also the mask color when the select
 * button is on. Touching the mask closes an open color list.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.EditMaskGestureView;

public class ActivityContentView extends ConstraintLayout {
    public EditMaskGestureView maskView;
    public BottomToolView bottomToolView;
    public ADE20K_ColorListView colorListView;

    /**
     * Width divided by height of the mask area; 0.75 gives a 3:4 area until setAspect changes it.
     */
    public float aspect = 0.75f;

    public ControlNetViewActivity activity;
    /**
     * When true, the constructor leaves colorListView null, so every use of that view must stay
     * behind this flag.
     */
    public boolean noColorList = false;

    public void makeConstraint(){
        Context context = this.getContext();
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(this.bottomToolView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, context));
        constraintSet.connect(this.bottomToolView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, context));
        constraintSet.connect(this.bottomToolView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, context));
        constraintSet.constrainHeight(this.bottomToolView.getId(),this.bottomToolView.getTotalHeight());

        // Skipped entirely without a color list, because colorListView is null in that case.
        if (!this.noColorList){
            constraintSet.connect(this.colorListView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(5,context));
            constraintSet.constrainWidth(this.colorListView.getId(), ConstraintTool.dpToPx(80, context));
            // The hidden state passes 0 to i for the list, while the shown state references
            // maskView's id instead; setHiddenColorListView animates between these two.
            if (this.colorListHidden){
                constraintSet.constrainHeight(this.colorListView.getId(), 0);
            }else{
                constraintSet.connect(this.colorListView.getId(), ConstraintSet.TOP, this.maskView.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(5,context));
            }
            constraintSet.connect(this.colorListView.getId(), ConstraintSet.BOTTOM, this.maskView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5,context));
        }


        // Space left for the mask view between the status/navigation bars and the bottom tool view
        int windowHeight = ConstraintTool.getWindowHeight(context);
        windowHeight = windowHeight - ConstraintTool.getStatusBarHeight(context);
        windowHeight = windowHeight - ConstraintTool.dpToPx(45, context);
        windowHeight = windowHeight - this.bottomToolView.getTotalHeight();

        int windowWidth = ConstraintTool.getWindowWidth(context);


        // Fit the mask view into the available area keeping its aspect ratio
        int topInset = 0;
        int bottomInset = 0;
        // First fill the available height, with width = height × aspect, and center it by
        // splitting the leftover width. With a 1080 px window, an available height of 1600 and
        // aspect 0.5, the width is 800 and each side inset is 140.
        int att = (int)(windowHeight * this.aspect);
        int leftInset = (windowWidth - att) / 2;

        // If that width would overflow, fit the width instead. For example, aspect 0.75 exceeds
        // 1080 / 1600 = 0.675, so the height becomes 1080 / 0.75 = 1440, and the 160 px left over
        // splits into top and bottom insets of 80, with no side inset.
        if (this.aspect > ((float)windowWidth/ (float)windowHeight)){
            att = (int)((1.0 / this.aspect) * windowWidth);
            topInset = (windowHeight-att)/2;
            bottomInset = (windowHeight-att)/2;
            leftInset = 0;
        }

        int rightInset = leftInset;

        constraintSet.connect(this.maskView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, leftInset);
        constraintSet.connect(this.maskView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, rightInset);
        constraintSet.connect(this.maskView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, topInset);
        constraintSet.connect(this.maskView.getId(), ConstraintSet.BOTTOM, this.bottomToolView.getId(), ConstraintSet.TOP, bottomInset);

        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    /**
     * Field initializers run before the constructor body, so this is already true when the
     * constructor's makeConstraint runs, and the list starts hidden.
     */
    public boolean colorListHidden = true;
    public boolean getHiddenColorListView(){
        return this.colorListHidden;
    }
    /**
     * Order matters here: beginDelayedTransition must come before makeConstraint so the 300 ms
     * transition captures the layout change. The indicator turns from 0 to 180 degrees when hiding
     * and from 180 to 360 when showing, and setFillAfter keeps the end angle once the animation
     * finishes.
     */
    public void setHiddenColorListView(boolean x){
        this.colorListHidden = x;

        float a;
        float b;

        if (this.colorListHidden ==true){
            a = 0;
            b = 180;
        }else{
            a = 180;
            b = 360;
        }


        AutoTransition transition = new AutoTransition();
        transition.setDuration(300);
        TransitionManager.beginDelayedTransition(this, transition);
        this.makeConstraint();

        // Transparent while rotating, then restored to dark grey in onAnimationEnd.
        this.bottomToolView.penColorBanner.collapseButton.setBackgroundColor(Color.TRANSPARENT);
        // Pivot type 1 with 0.5 on both axes places the rotation center at the middle of the
        // indicator itself.
        RotateAnimation rotateAnimation = new RotateAnimation(a, b, 1, 0.5f, 1, 0.5f);
        rotateAnimation.setDuration(300);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomToolView.penColorBanner.collapseButton.setBackgroundColor(Color.DKGRAY);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotateAnimation.setFillAfter(true);
        this.bottomToolView.penColorBanner.collapseButton.startAnimation(rotateAnimation);

    }

    public void setAspect(float aspect){
        this.aspect = aspect;
        this.makeConstraint();
    }


    /**
     * Children are added before makeConstraint runs at the end, since it reads their ids and
     * bottomToolView's total height.
     */
    public ActivityContentView(ControlNetViewActivity context, boolean noColorList) {
        super(context);

        this.noColorList = noColorList;

        this.activity = context;

        this.maskView = new EditMaskGestureView(context);
        this.maskView.setBackgroundColor(Color.BLACK);
        this.maskView.setShowBorder(true);
        this.maskView.setId(View.generateViewId());
        this.maskView.setLineRadius(ConstraintTool.dpToPx(20,context));
        this.maskView.mTouchListener = new EditMaskGestureView.FPTouchListener() {
            @Override
            public void touchBegan(EditMaskGestureView view, PointF point) {
                // A touch on the mask first closes an open color list; a list that is already
                // closed is left alone.
                if (!colorListHidden){
                    setHiddenColorListView(true);
                }
            }

            @Override
            public void touchMoved(EditMaskGestureView view, PointF point) {

            }

            @Override
            public void touchEnded(EditMaskGestureView view, PointF point) {
                // Each touch end enables the save button on the activity's navigation bar and
                // recomputes the layout.
                activity.navigationBar.setShowSave(true);
                makeConstraint();
            }
        };
        this.addView(this.maskView);



        this.bottomToolView = new BottomToolView(context,noColorList);
        // Assigned after BottomToolView's constructor has returned, so that constructor sees
        // activity as unset.
        this.bottomToolView.activity = context;
        this.bottomToolView.setId(View.generateViewId());
        this.addView(this.bottomToolView);


        this.maskView.setMaskColor(Color.WHITE);

        if (!noColorList){
            this.colorListView = new ADE20K_ColorListView(context);
            this.colorListView.setId(View.generateViewId());
            this.addView(this.colorListView);
            // Seeds the pen swatch with the list's starting color, so the two agree before any
            // change.
            this.bottomToolView.penColorBanner.segColorView.setColor(this.colorListView.getCurrentColor());
            this.colorListView.colorChangedListener = new ADE20K_ColorListView.ColorDidChangedInterface() {
                @Override
                public void onColorChanged(int color) {
                    bottomToolView.penColorBanner.segColorView.setColor(color);
                    // The mask is recolored only while the pen's select button is selected;
                    // otherwise just the swatch changes. The current mask bitmap is read and set
                    // back before the new color is applied.
                    if (bottomToolView.penColorBanner.segRadio.getSelected()){
                        Bitmap bitmap = maskView.getMaskImageBitmap();
                        maskView.setMaskImageBitmap(bitmap);
                        maskView.setMaskColor(color);
                    }
                }
            };
        }


        this.makeConstraint();
    }
}
