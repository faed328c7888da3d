/*
 * Builds a vertical list of tappable text rows from Name_CN_EN pairs of display name and code.
 * Rows are 30dp tall: the first sits at the parent's top and each later row sits below the one
 * before it. A tap stores the row's index in selectedIndex and reports its display name to
 * changeListener; the code stays reachable through getCurrentName. getTotalHeight gives the height
 * an owner must allow to show every row.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

public class StringListView extends ConstraintLayout {
    /**
     * Pairs the text shown in a row with a code. PreprocessorBannerView.set_preprocessor_name_en
     * matches against that code.
     */
    public static class Name_CN_EN{
        public String displayName;
        public String code;
        public Name_CN_EN(String displayName, String code){
            this.displayName = displayName;
            this.code = code;
        }
    }
    public ArrayList<Name_CN_EN> items = new ArrayList<>();
    public ArrayList<TextView> itemViews = new ArrayList<>();
    /**
     * -1 means nothing is selected, and getCurrentName then returns null.
     */
    public int selectedIndex = -1;
    public StringDidChangedInterface changeListener;
    /**
     * Keeps the caller's list itself rather than a copy. selectIndex is not range-checked, and
     * each row's position is stored as its tag so one click handler can tell which row was tapped.
     */
    public void setItems(ArrayList<Name_CN_EN> items,int selectIndex) {
        this.items = items;
        for (TextView oldView : this.itemViews) {
            this.removeView(oldView);
        }
        this.itemViews.clear();
        this.selectedIndex = selectIndex;
        for(int i = 0; i < items.size();i++){
            TextView textView = new TextView(getContext());
            textView.setId(View.generateViewId());
            textView.setText(items.get(i).displayName);
            textView.setTextColor(Color.LTGRAY);
            textView.setTextSize(12);
            textView.setGravity(Gravity.CENTER);
            textView.getPaint().setFakeBoldText(false);
            textView.setTag(i);
            this.addView(textView);
            this.itemViews.add(textView);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedIndex = (int) view.getTag();
                    if(StringListView.this.changeListener != null){
                        // Reports the display name, not the code.
                        StringListView.this.changeListener.onStringChanged(StringListView.this.items.get(selectedIndex).displayName);
                    }
                }
            });
        }
        this.makeConstraint();
    }
    public Name_CN_EN getCurrentName(){
        if(selectedIndex < 0){
            return null;
        }
        // Any index other than -1 that is not inside items makes ArrayList.get throw.
        return items.get(selectedIndex);
    }


    public final void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();
        for(int i = 0; i < itemViews.size();i++){
            TextView textView = itemViews.get(i);
            constraintSet.connect(textView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0,getContext()));
            constraintSet.connect(textView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0,getContext()));

            // Row 0 is anchored to the parent's TOP. Every later row is anchored to the BOTTOM of
            // the row before it, which gives a stacked column.
            int topItemId = ConstraintSet.PARENT_ID;
            int topSide = ConstraintSet.TOP;
            if(i != 0){
                topItemId = itemViews.get(i-1).getId();
                topSide = ConstraintSet.BOTTOM;
            }
            constraintSet.connect(textView.getId(), ConstraintSet.TOP,topItemId, topSide, ConstraintTool.dpToPx(0,getContext()));
            constraintSet.constrainHeight(textView.getId(),ConstraintTool.dpToPx(30,getContext()));
        }
        constraintSet.applyTo(this);
        this.setConstraintSet(null);
    }

    public StringListView(Context context) {
        super(context);
        //控制宽高改变的布局显示
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                int width = StringListView.this.getWidth();
                int height = StringListView.this.getHeight();
                if (lastWidth != width || lastHeight != height) {
                    StringListView.this.makeConstraint();
                    lastWidth = width;
                    lastHeight = height;
                }
                return true;
            }
        };
        this.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        super.onDetachedFromWindow();
    }

    public int getTotalHeight(){
        // Counts items, not laid-out views. For example, three items give 3 × 30dp = 90dp in
        // pixels.
        return items.size() * ConstraintTool.dpToPx(30,getContext());
    }
    /**
     * Size seen at the last layout pass, compared in onPreDraw so constraints are rebuilt only
     * when the size actually changes.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public interface StringDidChangedInterface{
        public void onStringChanged(String newString);
    }

}
