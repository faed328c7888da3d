/*
 * Holds a list of SingleSliderPage rows and lays them out in list order, anchoring row i to row
 * i-1 and row 0 to the parent. addPage and removePage keep the child views and the pages list in step.
 * makeConstraint runs from a pre-draw listener when the container's size changes, not from addPage
 * or removePage.
 */
package com.torderix.demo.EditImage.Ripple;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.EditImageActivity;

import java.util.ArrayList;

/**
 * 多个上下布局的slider页面
 */
public class SlidersPage extends ConstraintLayout {

    public EditImageActivity activity;

    //用于控件布局
    public ArrayList<SingleSliderPage> pages = new ArrayList<>();

    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidersPage(EditImageActivity context) {
        super(context);

        activity = context;

        //尺寸变化时重新设定布局
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                int callWidth = getWidth();
                int callHeight = getHeight();

                if (lastWidth != callWidth || lastHeight != callHeight) {

                    makeConstraint();
                    lastWidth = callWidth;
                    lastHeight = callHeight;
                }
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);

    }

    public void makeConstraint() {

        ConstraintSet constraintSet = new ConstraintSet();

        for (int i = 0; i < pages.size(); i++) {

            SingleSliderPage thispage = pages.get(i);

            constraintSet.connect(thispage.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(thispage.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            int topView;
            int topSide;
            // Row 0 hangs from the parent's top, and every later row from the previous row's
            // bottom. After a removal, the next row is therefore tied to its new predecessor
            // at the next run.
            if (i == 0) {
                topView = ConstraintSet.PARENT_ID;
                topSide = ConstraintSet.TOP;
            } else {
                topView = pages.get(i - 1).getId();
                topSide = ConstraintSet.BOTTOM;
            }
            constraintSet.connect(thispage.getId(), ConstraintSet.TOP, topView, topSide, 0);

            constraintSet.constrainHeight(thispage.getId(), ConstraintTool.dpToPx(30, getContext()));

        }

        constraintSet.applyTo(this);
        setConstraintSet(null);

    }

    public void addPage() {

        SingleSliderPage page = new SingleSliderPage(activity);
        // The id must be set because makeConstraint refers to each row by getId.
        page.setId(View.generateViewId());
        addView(page);
        pages.add(page);

    }

    public void removePage(int index) {

        // A bad index throws from pages.get before anything is removed.
        removeView(pages.get(index));
        pages.remove(index);

    }

    public void configureAll(float maxValue, float minValue, float stepValue, float currentValue, int decimalPlaces) {

        // Every row gets the same settings, and an empty list does nothing.
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).configure(maxValue, minValue, stepValue, currentValue, decimalPlaces);
        }

    }
}
