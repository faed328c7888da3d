/*
 * Lays out a fixed label on the left and a digits-only text field filling the rest of the row, for
 * entering a seed. The constructor builds both views, lays them out once through makeConstraint,
 * then registers a pre-draw listener that lays them out again whenever the size differs from the
 * last one recorded.
 */
package com.torderix.demo.AIPaintingPage.SeedBanner;

import android.content.Context;
import android.text.TextPaint;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.R;

public class SeedBannerView extends ConstraintLayout {
    public TextView titleView;
    public EditText seedInput;
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
    public SeedBannerView(Context context) {
        super(context);

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText("随机种子");
        titleView.setTextColor(0xFFCCCCCC);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleView.getPaint().setFakeBoldText(false);
        this.addView(titleView);

        seedInput = new EditText(context);
        seedInput.setId(View.generateViewId());
        seedInput.setTextColor(0xFFFFFFFF);
        seedInput.setTextSize(11);
        seedInput.setGravity(Gravity.TOP | Gravity.LEFT);
        seedInput.getPaint().setFakeBoldText(false);
        seedInput.setBackgroundResource(R.drawable.edittext_border);
        seedInput.setHint("0~4294967295、不填时系统会随机成一个随机数");
        seedInput.setHintTextColor(0xFF666666);
        this.addView(seedInput);
        seedInput.setKeyListener(new DigitsKeyListener() {
            @Override
            public int getInputType() {
                // Reports a fixed input type value instead of one derived from the listener's own
                // settings.
                return 4096;
            }

            @Override
            public char[] getAcceptedChars() {
                // Only the ten ASCII digits are accepted, so no sign, decimal point or separator
                // can be typed.
                String numberChars = "0123456789";
                return numberChars.toCharArray();
            }
        });
        // Runs after the title's text and size are set, because makeConstraint measures the title
        // text with its paint.
        makeConstraint();

        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                final int w = getWidth();
                final int h = getHeight();
                // lastWidth and lastHeight start at 0, so the first pre-draw with a real size lays
                // the row out again using it.
                if (lastWidth != w || lastHeight != h) {
                    makeConstraint();
                    lastWidth = w;
                    lastHeight = h;
                }
                return true;
            }
        };
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Builds every rule from scratch on each call. The title takes the parent's LEFT and TOP and
     * is 40 dp high. The field starts 5 dp past the title's RIGHT, reaches the parent's RIGHT, and
     * is 30 dp high, 10 dp shorter than the title.
     */
    public final void makeConstraint() {
        ConstraintSet set = new ConstraintSet();

        //左
        final TextPaint tp = titleView.getPaint();
        // The title gets an exact width: its measured text truncated to int, plus dpToPx(2) of
        // slack; text measuring 56.7 px with 4 px of slack gives 56 + 4 = 60.
        int titleWidth = (int) tp.measureText(titleView.getText().toString());
        titleWidth += ConstraintTool.dpToPx(2, getContext());
        set.connect(titleView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID,
                ConstraintSet.LEFT,
                ConstraintTool.dpToPx(0, getContext()));
        //宽度
        set.constrainWidth(titleView.getId(), titleWidth);
        //上
        set.connect(titleView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                ConstraintTool.dpToPx(0, getContext()));
        //高度
        set.constrainHeight(titleView.getId(), ConstraintTool.dpToPx(40, getContext()));

        //左
        set.connect(seedInput.getId(), ConstraintSet.LEFT, titleView.getId(),
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(5, getContext()));
        //右
        set.connect(seedInput.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID,
                ConstraintSet.RIGHT,
                ConstraintTool.dpToPx(0, getContext()));
        //中心对齐
        set.centerVertically(seedInput.getId(),ConstraintSet.PARENT_ID);
        //高度
        set.constrainHeight(seedInput.getId(), ConstraintTool.dpToPx(30, getContext()));

        //应用约束
        set.applyTo(this);
        this.setConstraintSet(null);
    }
}
