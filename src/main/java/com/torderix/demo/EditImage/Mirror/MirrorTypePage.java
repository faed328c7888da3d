/*
 * Shows a row of five selectable items for mirror types 0 to 4: none, top-to-bottom,
 * bottom-to-top, left-to-right and right-to-left. Tapping an item makes it the only one selected,
 * applies that type's lock pattern through the mirror panel's lock view, updates the tab title and
 * resets the mirror view. It then writes the type into the current layer's MirrorInfo, hands that
 * object to the activity's renderView, and invalidates the mirror view. setMirrorType only syncs
 * the selection and title to a type chosen elsewhere, while makeConstraint spaces the items evenly
 * and reruns on every size change.
 */
package com.torderix.demo.EditImage.Mirror;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;
import com.torderix.demo.EditImage.LayerModel.WindowInfo;
import com.torderix.demo.HomePage.ImageTextView;
import com.torderix.demo.R;
import com.torderix.sdk.MirrorInfo;

public class MirrorTypePage extends ConstraintLayout {
    public ImageTextView noneItem;
    public ImageTextView topToBottomItem;
    public ImageTextView bottomToTopItem;
    public ImageTextView leftToRightItem;
    public ImageTextView rightToLeftItem;
    /**
     * The activity is kept so the page can reach mirrorPanel and renderView when an item is
     * clicked. The constructor never dereferences mirrorPanel, but setMirrorType and every click
     * handler need it to exist.
     */
    public EditImageActivity activity;

    /**
     * These hold the size seen at the last rebuild. Both start at 0, so the first pre-draw that
     * sees a real size always triggers makeConstraint.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    // Places the five items in one row with equal spacing.
    public final void makeConstraint(){
        ConstraintSet set = new ConstraintSet();

        // Every item gets the same fixed 50dp width and height.
        int W = ConstraintTool.dpToPx(50.0f, getContext());
        int H = ConstraintTool.dpToPx(50.0f, getContext());
        // Five items and six equal gaps fill the width. For example, at 3x density W is 150 px,
        // and a 1080 px wide view gives padding = (1080 - 750) / 6 = 55. The cast truncates toward
        // zero, and any width below 5 * W, including 0 before layout, gives a negative padding.
        int padding = (int)((getWidth() - W * 5) / 6.0f);


        // Only the first item is tied to the parent with padding, and each later one is tied to the
        // previous item's id with padding. The sixth gap is simply the width left over after the
        // last item.
        set.connect(noneItem.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, padding);
        set.constrainWidth(noneItem.getId(), W);
        set.centerVertically(noneItem.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(noneItem.getId(), H);


        set.connect(topToBottomItem.getId(), ConstraintSet.LEFT, noneItem.getId(), ConstraintSet.RIGHT, padding);
        set.constrainWidth(topToBottomItem.getId(), W);
        set.centerVertically(topToBottomItem.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(topToBottomItem.getId(), H);

        set.connect(bottomToTopItem.getId(), ConstraintSet.LEFT, topToBottomItem.getId(), ConstraintSet.RIGHT, padding);
        set.constrainWidth(bottomToTopItem.getId(), W);
        set.centerVertically(bottomToTopItem.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(bottomToTopItem.getId(), H);

        set.connect(leftToRightItem.getId(), ConstraintSet.LEFT, bottomToTopItem.getId(), ConstraintSet.RIGHT, padding);
        set.constrainWidth(leftToRightItem.getId(), W);
        set.centerVertically(leftToRightItem.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(leftToRightItem.getId(), H);

        set.connect(rightToLeftItem.getId(), ConstraintSet.LEFT, leftToRightItem.getId(), ConstraintSet.RIGHT, padding);
        set.constrainWidth(rightToLeftItem.getId(), W);
        set.centerVertically(rightToLeftItem.getId(), ConstraintSet.PARENT_ID);
        set.constrainHeight(rightToLeftItem.getId(), H);

        set.applyTo(this);
        setConstraintSet(null);
    }

    public MirrorTypePage(EditImageActivity edit) {
        super(edit);
        activity = edit;

        // Items are created in type order 0 to 4. The number each handler writes must match the
        // comparisons in setMirrorType, so adding or reordering an item means changing both
        // places.
        noneItem = new ImageTextView(edit);
        noneItem.setId(View.generateViewId());
        noneItem.setImageId(R.mipmap.none);
        noneItem.setImageWidth(ConstraintTool.dpToPx(20.0f, edit));
        noneItem.setImageHeight(ConstraintTool.dpToPx(20.0f, edit));
        noneItem.setTextHeight(ConstraintTool.dpToPx(20.0f, edit));
        noneItem.setTextSize(9);
        noneItem.setText("\u65e0");
        noneItem.setHiddenBackgroundView(true);
        addView(noneItem);

        // Type 0 starts out highlighted. Only the selection changes here; neither MirrorInfo nor
        // the lock view is touched at construction.
        noneItem.setSelected(true);
        noneItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler sets all five items explicitly instead of tracking the previous
                // choice, so exactly one stays selected.
                noneItem.setSelected(true);
                topToBottomItem.setSelected(false);
                bottomToTopItem.setSelected(false);
                leftToRightItem.setSelected(false);
                rightToLeftItem.setSelected(false);

                // Type 0 locks all four toggles, types 1 and 2 leave only pan Y unlocked, and
                // types 3 and 4 leave only pan X unlocked. Both pin flags are locked for every
                // type.
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinX(true);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinY(true);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanX(true);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanY(true);

                activity.mirrorViewsManager.bottomToolView.setTabTitleWithMirrorType(0);

                // The reset happens before the new type is stored, and invalidate comes last, so
                // the redraw requested at the end works on the reset view.
                activity.mirrorViewsManager.mirrorView.resetMirror();


                // The current layer's MirrorInfo object is changed in place, so every holder of
                // that same object sees the new type. The object is then passed to renderView with
                // a second argument of 0.
                MirrorInfo mirrorInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mirrorInfo;
                mirrorInfo.mirrorType = 0;
                activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

                activity.mirrorViewsManager.mirrorView.invalidate();


            }
        });

        topToBottomItem = new ImageTextView(edit);
        topToBottomItem.setId(View.generateViewId());
        topToBottomItem.setImageId(R.mipmap.t2b_mirror);
        topToBottomItem.setImageWidth(ConstraintTool.dpToPx(20.0f, edit));
        topToBottomItem.setImageHeight(ConstraintTool.dpToPx(20.0f, edit));
        topToBottomItem.setTextHeight(ConstraintTool.dpToPx(20.0f, edit));
        topToBottomItem.setTextSize(9);
        topToBottomItem.setText("\u4e0a->\u4e0b");
        topToBottomItem.setHiddenBackgroundView(true);
        addView(topToBottomItem);

        topToBottomItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noneItem.setSelected(false);
                topToBottomItem.setSelected(true);
                bottomToTopItem.setSelected(false);
                leftToRightItem.setSelected(false);
                rightToLeftItem.setSelected(false);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinX(true);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinY(true);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanX(true);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanY(false);

                // The number passed to setTabTitleWithMirrorType and the one written to mirrorType
                // below must stay equal for each item.
                activity.mirrorViewsManager.bottomToolView.setTabTitleWithMirrorType(1);
                activity.mirrorViewsManager.mirrorView.resetMirror();


                MirrorInfo mirrorInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mirrorInfo;
                mirrorInfo.mirrorType = 1;
                activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

                activity.mirrorViewsManager.mirrorView.invalidate();
            }
        });


        bottomToTopItem = new ImageTextView(edit);
        bottomToTopItem.setId(View.generateViewId());
        bottomToTopItem.setImageId(R.mipmap.b2t_mirror);
        bottomToTopItem.setImageWidth(ConstraintTool.dpToPx(20.0f, edit));
        bottomToTopItem.setImageHeight(ConstraintTool.dpToPx(20.0f, edit));
        bottomToTopItem.setTextHeight(ConstraintTool.dpToPx(20.0f, edit));
        bottomToTopItem.setTextSize(9);
        bottomToTopItem.setText("\u4e0b->\u4e0a");
        bottomToTopItem.setHiddenBackgroundView(true);
        addView(bottomToTopItem);

        bottomToTopItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noneItem.setSelected(false);
                topToBottomItem.setSelected(false);
                bottomToTopItem.setSelected(true);
                leftToRightItem.setSelected(false);
                rightToLeftItem.setSelected(false);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinX(true);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinY(true);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanX(true);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanY(false);

                activity.mirrorViewsManager.bottomToolView.setTabTitleWithMirrorType(2);

                activity.mirrorViewsManager.mirrorView.resetMirror();


                MirrorInfo mirrorInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mirrorInfo;
                mirrorInfo.mirrorType = 2;
                activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

                activity.mirrorViewsManager.mirrorView.invalidate();
            }
        });


        leftToRightItem = new ImageTextView(edit);
        leftToRightItem.setId(View.generateViewId());
        leftToRightItem.setImageId(R.mipmap.l2r_mirror);
        leftToRightItem.setImageWidth(ConstraintTool.dpToPx(20.0f, edit));
        leftToRightItem.setImageHeight(ConstraintTool.dpToPx(20.0f, edit));
        leftToRightItem.setTextHeight(ConstraintTool.dpToPx(20.0f, edit));
        leftToRightItem.setTextSize(9);
        leftToRightItem.setText("\u5de6->\u53f3");
        leftToRightItem.setHiddenBackgroundView(true);
        addView(leftToRightItem);

        leftToRightItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noneItem.setSelected(false);
                topToBottomItem.setSelected(false);
                bottomToTopItem.setSelected(false);
                leftToRightItem.setSelected(true);
                rightToLeftItem.setSelected(false);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinX(true);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinY(true);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanX(false);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanY(true);

                activity.mirrorViewsManager.bottomToolView.setTabTitleWithMirrorType(3);

                activity.mirrorViewsManager.mirrorView.resetMirror();


                MirrorInfo mirrorInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mirrorInfo;
                mirrorInfo.mirrorType = 3;
                activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

                activity.mirrorViewsManager.mirrorView.invalidate();
            }
        });


        rightToLeftItem = new ImageTextView(edit);
        rightToLeftItem.setId(View.generateViewId());
        rightToLeftItem.setImageId(R.mipmap.r2l_mirror);
        rightToLeftItem.setImageWidth(ConstraintTool.dpToPx(20.0f, edit));
        rightToLeftItem.setImageHeight(ConstraintTool.dpToPx(20.0f, edit));
        rightToLeftItem.setTextHeight(ConstraintTool.dpToPx(20.0f, edit));
        rightToLeftItem.setTextSize(9);
        rightToLeftItem.setText("\u53f3->\u5de6");
        rightToLeftItem.setHiddenBackgroundView(true);
        addView(rightToLeftItem);

        rightToLeftItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noneItem.setSelected(false);
                topToBottomItem.setSelected(false);
                bottomToTopItem.setSelected(false);
                leftToRightItem.setSelected(false);
                rightToLeftItem.setSelected(true);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinX(true);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPinY(true);

                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanX(false);
                activity.mirrorViewsManager.bottomToolView.lockView.setLockPanY(true);

                activity.mirrorViewsManager.bottomToolView.setTabTitleWithMirrorType(4);


                activity.mirrorViewsManager.mirrorView.resetMirror();

                MirrorInfo mirrorInfo = WindowInfo.shareWindowInfo().getCurrentLayerInfo().mirrorInfo;
                mirrorInfo.mirrorType = 4;
                activity.mTordeRixView.setMirrorInfo(mirrorInfo, 0);

                activity.mirrorViewsManager.mirrorView.invalidate();

            }
        });


        // The first pass runs with a width of 0, so padding is negative until the listener below
        // reruns the layout with the measured size.
        makeConstraint();
        // Rebuild the constraints whenever the view size changes.
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();
                if(lastWidth != width || lastHeight != height){
                    makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        });

    }

    /**
     * Syncs only the highlight and the tab title to a type decided elsewhere; the lock view,
     * MirrorInfo and renderView are left untouched. A value outside 0 to 4 selects no item, but it
     * is still passed to setTabTitleWithMirrorType.
     */
    public void setMirrorType(final int mirrorType){
        noneItem.setSelected(mirrorType == 0);
        topToBottomItem.setSelected(mirrorType == 1);
        bottomToTopItem.setSelected(mirrorType == 2);
        leftToRightItem.setSelected(mirrorType == 3);
        rightToLeftItem.setSelected(mirrorType == 4);

        activity.mirrorViewsManager.bottomToolView.setTabTitleWithMirrorType(mirrorType);
    }


}
