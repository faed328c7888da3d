/*
 * Shows a label and five aspect-ratio options in one row, with exactly one option marked selected
 * at a time, starting with 3:4. Each option's click handler sets its own selected flag and clears
 * the other four, so the choice lives only in those flags. The layout rules are built once at the
 * end of the constructor; no listener rebuilds them when the size changes.
 */
package com.torderix.demo.AIPaintingPage.WHRatioBanner;

import android.content.Context;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.EditImage.Crop.CropRatioView;

public class WHRatioBannerView extends ConstraintLayout {
    public TextView titleView;
    /**
     * The five options; a caller reads the current choice from their selected flags, since this
     * class exposes no listener for it.
     */
    public CropRatioView ratio1To1View;
    public CropRatioView ratio3To4View;
    public CropRatioView ratio4To3View;
    public CropRatioView ratio9To16View;
    public CropRatioView ratio16To9View;
    public WHRatioBannerView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("画面比例");
        titleView.setTextColor(0xFFCCCCCC);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.getPaint().setFakeBoldText(false);
        this.addView(titleView);

        // Each option gets an id before any rule is built, because the rules below name views by
        // id, including neighbours that are created later.
        ratio1To1View = new CropRatioView(context);
        ratio1To1View.setId(View.generateViewId());
        ratio1To1View.setText("1:1");
        this.addView(ratio1To1View);
        ratio1To1View.setColor(0xFF666666);
        ratio1To1View.setSelectedColor(0xFFCCCCCC);
        // The handler reads ratio3To4View and the others when tapped, not when created; they are
        // still null at this point, but all are assigned before the constructor returns.
        ratio1To1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ratio1To1View.setSelected(true);
                ratio3To4View.setSelected(false);
                ratio4To3View.setSelected(false);
                ratio9To16View.setSelected(false);
                ratio16To9View.setSelected(false);
            }
        });

        ratio3To4View = new CropRatioView(context);
        ratio3To4View.setId(View.generateViewId());
        ratio3To4View.setText("3:4");
        this.addView(ratio3To4View);
        ratio3To4View.setColor(0xFF666666);
        ratio3To4View.setSelectedColor(0xFFCCCCCC);
        // The only option selected at start; without a tap, 3:4 stays the marked choice.
        ratio3To4View.setSelected(true);
        ratio3To4View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ratio1To1View.setSelected(false);
                ratio3To4View.setSelected(true);
                ratio4To3View.setSelected(false);
                ratio9To16View.setSelected(false);
                ratio16To9View.setSelected(false);
            }
        });

        ratio4To3View = new CropRatioView(context);
        ratio4To3View.setId(View.generateViewId());
        ratio4To3View.setText("4:3");
        this.addView(ratio4To3View);
        ratio4To3View.setColor(0xFF666666);
        ratio4To3View.setSelectedColor(0xFFCCCCCC);
        ratio4To3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ratio1To1View.setSelected(false);
                ratio3To4View.setSelected(false);
                ratio4To3View.setSelected(true);
                ratio9To16View.setSelected(false);
                ratio16To9View.setSelected(false);
            }
        });

        ratio9To16View = new CropRatioView(context);
        ratio9To16View.setId(View.generateViewId());
        ratio9To16View.setText("9:16");
        this.addView(ratio9To16View);
        ratio9To16View.setColor(0xFF666666);
        ratio9To16View.setSelectedColor(0xFFCCCCCC);
        ratio9To16View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ratio1To1View.setSelected(false);
                ratio3To4View.setSelected(false);
                ratio4To3View.setSelected(false);
                ratio9To16View.setSelected(true);
                ratio16To9View.setSelected(false);
            }
        });

        ratio16To9View = new CropRatioView(context);
        ratio16To9View.setId(View.generateViewId());
        ratio16To9View.setText("16:9");
        this.addView(ratio16To9View);
        ratio16To9View.setColor(0xFF666666);
        ratio16To9View.setSelectedColor(0xFFCCCCCC);
        ratio16To9View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ratio1To1View.setSelected(false);
                ratio3To4View.setSelected(false);
                ratio4To3View.setSelected(false);
                ratio9To16View.setSelected(false);
                ratio16To9View.setSelected(true);
            }
        });

        ConstraintSet set = new ConstraintSet();

        // The label's paint already carries the size-14 text setting, so the measurement matches
        // what is drawn.
        final TextPaint tp = titleView.getPaint();
        // The label's width is its measured text plus dpToPx(2), truncated after the addition;
        // 56.7 px plus 4 px gives 60.
        int titleWidth = (int) (tp.measureText(titleView.getText().toString())+ConstraintTool.dpToPx(2, getContext()));
        //左
        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(0, getContext()));
        //宽度
        set.constrainWidth(titleView.getId(), titleWidth);
        //垂直居中
        set.centerVertically(titleView.getId(), ConstraintSet.PARENT_ID);
        //高度
        set.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        //左
        set.connect(ratio1To1View.getId(), ConstraintSet.LEFT, titleView.getId(), ConstraintSet.RIGHT);
        //右
        set.connect(ratio1To1View.getId(), ConstraintSet.RIGHT, ratio3To4View.getId(), ConstraintSet.LEFT);
        //宽度
        set.constrainWidth(ratio1To1View.getId(), ConstraintTool.dpToPx(40, getContext()));
        //与标题垂直居中
        set.centerVertically(ratio1To1View.getId(), titleView.getId());
        //高度
        set.constrainHeight(ratio1To1View.getId(), ConstraintTool.dpToPx(40, getContext()));
        // Each option's LEFT points at the previous view's RIGHT and its RIGHT at the next
        // view's LEFT. This links the label, the five options and the parent's right edge in one
        // chain; each option is 40 by 40 in dpToPx units and gets the same 1.0F horizontal weight.
        set.setHorizontalWeight(ratio1To1View.getId(), 1.0F);


        //左
        set.connect(ratio3To4View.getId(), ConstraintSet.LEFT, ratio1To1View.getId(), ConstraintSet.RIGHT);
        //右
        set.connect(ratio3To4View.getId(), ConstraintSet.RIGHT, ratio4To3View.getId(), ConstraintSet.LEFT);
        //宽度
        set.constrainWidth(ratio3To4View.getId(), ConstraintTool.dpToPx(40, getContext()));
        //与标题垂直居中
        set.centerVertically(ratio3To4View.getId(), titleView.getId());
        //高度
        set.constrainHeight(ratio3To4View.getId(), ConstraintTool.dpToPx(40, getContext()));
        // 3:4 sits between 1:1 and 4:3; its right rule needs the 4:3 id, which already exists
        // because every view was created above.
        set.setHorizontalWeight(ratio3To4View.getId(), 1.0F);


        //左
        set.connect(ratio4To3View.getId(), ConstraintSet.LEFT, ratio3To4View.getId(), ConstraintSet.RIGHT);
        //右
        set.connect(ratio4To3View.getId(), ConstraintSet.RIGHT, ratio9To16View.getId(), ConstraintSet.LEFT);
        //宽度
        set.constrainWidth(ratio4To3View.getId(), ConstraintTool.dpToPx(40, getContext()));
        //与标题垂直居中
        set.centerVertically(ratio4To3View.getId(), titleView.getId());
        //高度
        set.constrainHeight(ratio4To3View.getId(), ConstraintTool.dpToPx(40, getContext()));
        // 4:3 follows the same pattern, linking 3:4 on its left and 9:16 on its right.
        set.setHorizontalWeight(ratio4To3View.getId(), 1.0F);


        //左
        set.connect(ratio9To16View.getId(), ConstraintSet.LEFT, ratio4To3View.getId(), ConstraintSet.RIGHT);
        //右
        set.connect(ratio9To16View.getId(), ConstraintSet.RIGHT, ratio16To9View.getId(), ConstraintSet.LEFT);
        //宽度
        set.constrainWidth(ratio9To16View.getId(), ConstraintTool.dpToPx(40, getContext()));
        //与标题垂直居中
        set.centerVertically(ratio9To16View.getId(), titleView.getId());
        //高度
        set.constrainHeight(ratio9To16View.getId(), ConstraintTool.dpToPx(40, getContext()));
        // 9:16 links 4:3 and 16:9 the same way, so reordering options means editing the rules of
        // both neighbours.
        set.setHorizontalWeight(ratio9To16View.getId(), 1.0F);


        //左
        set.connect(ratio16To9View.getId(), ConstraintSet.LEFT, ratio9To16View.getId(), ConstraintSet.RIGHT);
        //右
        set.connect(ratio16To9View.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
        //宽度
        set.constrainWidth(ratio16To9View.getId(), ConstraintTool.dpToPx(40, getContext()));
        //与标题垂直居中
        set.centerVertically(ratio16To9View.getId(), titleView.getId());
        //高度
        set.constrainHeight(ratio16To9View.getId(), ConstraintTool.dpToPx(40, getContext()));
        // 16:9 ends the chain: its RIGHT uses the parent instead of a next option. Every
        // option is centred vertically on the label, while the label is centred on the parent.
        set.setHorizontalWeight(ratio16To9View.getId(), 1.0F);

        //应用约束
        set.applyTo(this);
        this.setConstraintSet(null);
    }
}
