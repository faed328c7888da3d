/*
 * Lays out a header text row above a vertical stack of slider rows, each row tied to the parent's
 * sides and chained under the row before it. makeConstraint builds the layout at construction. A
 * pre-draw listener runs it again whenever the measured width or height differs from the last
 * recorded size. sliderItems starts empty, so rows added to it later are laid out only when
 * makeConstraint runs again, either called directly or after a size change.
 */
package com.torderix.demo.EditImage.DepthWarp;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.ColorMagager;

import java.util.ArrayList;

public class CameraMovementTypeItemView extends ConstraintLayout {
    public AnimationTextView topTextView;
    public ArrayList<SliderItemView> sliderItems = new ArrayList<>();

    /**
     * Builds a fresh e on every call, so no earlier constraint carries over. The header and every
     * slider row get dpToPx(40) through i, and each row gets dpToPx(40) insets on its left and
     * right. OneClikPageScrollView's hit test assumes the same 40-dp header and 40-dp row spacing,
     * so change both together.
     */
    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(topTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
        constraintSet.connect(topTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
        constraintSet.connect(topTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.constrainHeight(topTextView.getId(), ConstraintTool.dpToPx(40, getContext()));


        for(int i=0; i<sliderItems.size(); i++){
            SliderItemView ele = sliderItems.get(i);
            constraintSet.connect(ele.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(40, getContext()));
            constraintSet.connect(ele.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(40, getContext()));
            // Row 0 is tied to topTextView and each later row to row i-1, so the stacking order
            // follows the list order rather than the order the views were added as children.
            if(i == 0){
                constraintSet.connect(ele.getId(), ConstraintSet.TOP, topTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            }
            else{
                SliderItemView preEle = sliderItems.get(i-1);
                constraintSet.connect(ele.getId(), ConstraintSet.TOP, preEle.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
            }
            constraintSet.constrainHeight(ele.getId(),ConstraintTool.dpToPx(40, getContext()));
        }

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    public CameraMovementTypeItemView(Context context) {
        super(context);
        setBackgroundColor(ColorMagager.BackgroundColor);


        topTextView = new AnimationTextView(context);
        topTextView.setId(View.generateViewId());
        topTextView.setId(View.generateViewId());
        topTextView.setBackgroundColor(ColorMagager.BackgroundColor);
        addView(topTextView);

        makeConstraint();

        // 监听View的size变化
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // makeConstraint runs again only when the size differs from the last recorded one.
                // lastWidth and lastHeight start at 0, so the first draw with a non-zero size
                // triggers it. Returning true lets the draw go ahead.
                int currentWidth = CameraMovementTypeItemView.this.getWidth();
                int currentHeight = CameraMovementTypeItemView.this.getHeight();
                if(lastWidth != currentWidth || lastHeight != currentHeight){
                    CameraMovementTypeItemView.this.makeConstraint();

                    lastWidth = currentWidth;
                    lastHeight = currentHeight;
                }

                return true;
            }
        });
    }

    /**
     * Last size seen by the pre-draw listener; it stays 0 until the first layout with a non-zero
     * size.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;

    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
