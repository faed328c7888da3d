/*
 * Shows a vertical list of sampler names as tappable text rows and reports the tapped name to a
 * listener. setSamplerNameList builds the rows and lays them out at once. A pre-draw listener
 * registered in the constructor lays them out again whenever the width or height differs from the
 * last size recorded. makeConstraint is the single place the row rules are built.
 */
package com.torderix.demo.AIPaintingPage.SamplerBanner;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;

import java.util.ArrayList;

public class SamplerNameListView extends ConstraintLayout {
    /**
     * Callback that receives the text of the tapped row, not its position.
     */
    public interface SamplerNameDidChangedInterface {
        public void samplerNameDidChanged(String newSamplerName);
    }

    public SamplerNameDidChangedInterface samplerNameListener;
    public ArrayList<String> samplerNames = new ArrayList<>();
    public ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Both start at 0, so the first pre-draw with a nonzero size triggers a layout pass; while the
     * size stays 0 the listener never re-lays out.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public SamplerNameListView(Context context) {
        super(context);

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final int w = getWidth();
                final int h = getHeight();
                if (lastWidth != w || lastHeight != h) {
                    makeConstraint();
                    lastWidth = w;
                    lastHeight = h;
                }
                // Returning true lets the current draw go ahead; the listener stays registered, so
                // every later frame repeats the size check.
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public int getTotalHeight() {
        final int count = textViews.size();
        // One dpToPx(40) row per text view, the same height makeConstraint gives each row; if that
        // converts to 120 px, three names need 360 px.
        return ConstraintTool.dpToPx(40, getContext()) * count;
    }

    public void setSamplerNameList(ArrayList<String> names) {
        // The list is kept by reference and handlers index into it when tapped, so later edits to
        // it change which name is reported.
        samplerNames = names;
        for (TextView oldItem : textViews) {
            this.removeView(oldItem);
        }
        textViews.clear();
        for (int i = 0; i < samplerNames.size(); i++) {
            TextView item = new TextView(getContext());
            item.setId(View.generateViewId());
            item.setText(samplerNames.get(i));
            item.setTextColor(0xFFCCCCCC);
            item.setTextSize(14);
            item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            item.getPaint().setFakeBoldText(false);
            // The boxed index lets the shared handler shape map a tapped view back to its position
            // in samplerNames.
            item.setTag(i);

            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index =  (Integer) v.getTag();
                    if (samplerNameListener != null) {
                        samplerNameListener.samplerNameDidChanged(samplerNames.get(index));
                    }
                }
            });

            this.addView(item);
            textViews.add(item);
        }

        makeConstraint();
    }

    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();
        for (int i = 0; i < textViews.size(); i++) {
            TextView item = textViews.get(i);
            //左
            set.connect(item.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                    ConstraintSet.LEFT,
                    ConstraintTool.dpToPx(0, getContext()));
            //右
            set.connect(item.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                    ConstraintSet.RIGHT,
                    ConstraintTool.dpToPx(0, getContext()));
            //上
            int topId = ConstraintSet.PARENT_ID;
            int topSide = ConstraintSet.TOP;
            // The first row attaches to the parent's TOP; each later row attaches to the BOTTOM
            // of the row before it, so rows stack in list order with no gap.
            if (i != 0) {
                TextView topItem = textViews.get(i-1);
                topId = topItem.getId();
                topSide = ConstraintSet.BOTTOM;
            }
            set.connect(item.getId(), ConstraintSet.TOP, topId,
                    topSide,
                    ConstraintTool.dpToPx(0, getContext()));
            //高度
            set.constrainHeight(item.getId(), ConstraintTool.dpToPx(40, getContext()));
        }

        //应用约束
        set.applyTo(this);
        this.setConstraintSet(null);
    }
}
