/*
 * Offers three mutually exclusive control modes (balanced, prompt priority and control-net
 * priority), each shown as a RadioButton with a tappable label. Exclusivity is kept by hand: every
 * one of the six click listeners sets all three radios, one true and two false. The getters turn
 * the selection into a Chinese or an English label, and setControlMethod_en turns an English label
 * back into a selection, so the English strings act as the shared key. The row is laid out
 * horizontally centred from measured label widths, and a pre-draw listener lays it out again
 * whenever the view's width or height changes.
 */
package com.torderix.demo.AIPaintingPage.ControlNetBanner.ControlNetViewActivity;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RadioButton;

public class ControlMethodBannerView extends ConstraintLayout {
    public RadioButton balancedRadio;
    public TextView balancedText;
    public RadioButton promptPriorityRadio;
    public TextView promptPriorityText;
    public RadioButton controlNetRadio;
    public TextView controlNetText;

    public String getControlMethod_cn()
    {
        // Starts from the control-net label, so if no radio is selected the result is still 控制图优先;
        // in the state the constructor leaves, the result is 平衡模式.
        String s = "控制图优先";
        if(balancedRadio.getSelected())
        {
            s = "平衡模式";
        }
        else if(promptPriorityRadio.getSelected())
        {
            s = "描述词优先";
        }
        else if(controlNetRadio.getSelected())
        {
            s = "控制图优先";
        }
        return s;
    }

    public String getControlMethod_en()
    {
        // Same mapping and same fallback as the Chinese getter. These three strings must match the
        // ones setControlMethod_en compares against, or a value read here will not restore.
        String s = "ControlNet is more important";
        if(balancedRadio.getSelected())
        {
            s = "Balanced";
        }
        else if(promptPriorityRadio.getSelected())
        {
            s = "My prompt is more important";
        }
        else if(controlNetRadio.getSelected())
        {
            s = "ControlNet is more important";
        }
        return s;
    }

    /**
     * Comparison is exact and case-sensitive. Any other string leaves the current selection
     * untouched, and a null argument throws NullPointerException from c.equals.
     */
    public void setControlMethod_en(String c)
    {
        if(c.equals("Balanced"))
        {
            balancedRadio.setSelected(true);
            promptPriorityRadio.setSelected(false);
            controlNetRadio.setSelected(false);
        }
        else if(c.equals("My prompt is more important"))
        {
            balancedRadio.setSelected(false);
            promptPriorityRadio.setSelected(true);
            controlNetRadio.setSelected(false);
        }
        else if(c.equals("ControlNet is more important"))
        {
            balancedRadio.setSelected(false);
            promptPriorityRadio.setSelected(false);
            controlNetRadio.setSelected(true);
        }
    }

    public final void makeConstraint()
    {
        ConstraintSet set = new ConstraintSet();

        // Each label's width is its measured text plus a pad, 2 dp for the first label and 5 dp
        // for the other two, so the label view tracks whatever string it holds.
        int lb = (int) balancedText.getPaint().measureText(balancedText.getText().toString()) + ConstraintTool.dpToPx(2, getContext());
        int lp = (int) promptPriorityText.getPaint().measureText(promptPriorityText.getText().toString()) + ConstraintTool.dpToPx(5, getContext());
        int lc = (int) controlNetText.getPaint().measureText(controlNetText.getText().toString()) + ConstraintTool.dpToPx(5, getContext());

        // w is given to each radio through constrainWidth, and space is the gap before the second and third
        // radio.
        int w = ConstraintTool.dpToPx(13, getContext());
        int space = ConstraintTool.dpToPx(5, getContext());

        //整组水平居中
        int les = (int)((double)(getWidth() - (w + lb + space + w + lp + space + w + lc)) / 2.0);
        // les is half the width left over after the whole row, which spans 3w + lb + lp + lc +
        // 2·space. For example, width 1000 px with w 39, space 15, lb 120, lp 150 and lc 150 gives
        // a row of 567, and les = (1000 − 567) / 2 = 216.5, truncated to 216.
        set.connect(balancedRadio.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, les);
        set.constrainWidth(balancedRadio.getId(), w);
        set.connect(balancedRadio.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(balancedRadio.getId(), ConstraintTool.dpToPx(40, getContext()));
        // Each label is tied by id to its own radio with 0, and each following radio to the
        // previous label with space, so only les moves the row as a whole.
        set.connect(balancedText.getId(), ConstraintSet.LEFT, balancedRadio.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(balancedText.getId(), lb);
        set.connect(balancedText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(balancedText.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(promptPriorityRadio.getId(), ConstraintSet.LEFT, balancedText.getId(), ConstraintSet.RIGHT, space);
        set.constrainWidth(promptPriorityRadio.getId(), w);
        set.connect(promptPriorityRadio.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(promptPriorityRadio.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(promptPriorityText.getId(), ConstraintSet.LEFT, promptPriorityRadio.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(promptPriorityText.getId(), lp);
        set.connect(promptPriorityText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(promptPriorityText.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(controlNetRadio.getId(), ConstraintSet.LEFT, promptPriorityText.getId(), ConstraintSet.RIGHT, space);
        set.constrainWidth(controlNetRadio.getId(), w);
        set.connect(controlNetRadio.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(controlNetRadio.getId(), ConstraintTool.dpToPx(40, getContext()));
        set.connect(controlNetText.getId(), ConstraintSet.LEFT, controlNetRadio.getId(), ConstraintSet.RIGHT, 0);
        set.constrainWidth(controlNetText.getId(), lc);
        set.connect(controlNetText.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        set.constrainHeight(controlNetText.getId(), ConstraintTool.dpToPx(40, getContext()));

        // applyTo is called with this only after every entry has been recorded; setConstraintSet(null)
        // then leaves no stored set behind.
        set.applyTo(this);
        setConstraintSet(null);
    }

    public ControlMethodBannerView(Context context) {
        super(context);
        balancedRadio = new RadioButton(context);
        balancedRadio.setId(View.generateViewId());
        // Balanced starts selected, so the initial state differs from the getters' fallback of
        // control-net priority.
        balancedRadio.setSelected(true);
        balancedRadio.setColor(0xffcccccc);
        addView(balancedRadio);
        // Each radio and its label carry identical listeners that set all three radios explicitly,
        // so adding a fourth mode means updating all six listeners, both getters and the setter.
        balancedRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                balancedRadio.setSelected(true);
                promptPriorityRadio.setSelected(false);
                controlNetRadio.setSelected(false);
            }
        });

        balancedText = new TextView(context);
        balancedText.setId(View.generateViewId());
        balancedText.setText("平衡模式");
        balancedText.setTextColor(0xffcccccc);
        balancedText.setTextSize(12);
        balancedText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(balancedText);
        balancedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                balancedRadio.setSelected(true);
                promptPriorityRadio.setSelected(false);
                controlNetRadio.setSelected(false);
            }
        });

        promptPriorityRadio = new RadioButton(context);
        promptPriorityRadio.setId(View.generateViewId());
        promptPriorityRadio.setSelected(false);
        promptPriorityRadio.setColor(0xffcccccc);
        addView(promptPriorityRadio);
        promptPriorityRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                balancedRadio.setSelected(false);
                promptPriorityRadio.setSelected(true);
                controlNetRadio.setSelected(false);
            }
        });

        promptPriorityText = new TextView(context);
        promptPriorityText.setId(View.generateViewId());
        promptPriorityText.setText("描述词优先");
        promptPriorityText.setTextColor(0xffcccccc);
        promptPriorityText.setTextSize(12);
        promptPriorityText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(promptPriorityText);
        promptPriorityText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                balancedRadio.setSelected(false);
                promptPriorityRadio.setSelected(true);
                controlNetRadio.setSelected(false);
            }
        });

        controlNetRadio = new RadioButton(context);
        controlNetRadio.setId(View.generateViewId());
        controlNetRadio.setSelected(false);
        controlNetRadio.setColor(0xffcccccc);
        addView(controlNetRadio);
        controlNetRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                balancedRadio.setSelected(false);
                promptPriorityRadio.setSelected(false);
                controlNetRadio.setSelected(true);
            }
        });

        controlNetText = new TextView(context);
        controlNetText.setId(View.generateViewId());
        controlNetText.setText("控制图优先");
        controlNetText.setTextColor(0xffcccccc);
        controlNetText.setTextSize(12);
        controlNetText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(controlNetText);
        controlNetText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                balancedRadio.setSelected(false);
                promptPriorityRadio.setSelected(false);
                controlNetRadio.setSelected(true);
            }
        });

        // This first pass runs while getWidth() is still 0, so les comes out negative; the real
        // centring comes from the pre-draw listener.
        makeConstraint();

        // Before each draw the current size is compared with the last one seen. Because lastWidth
        // and lastHeight start at 0, the first draw with a real size triggers makeConstraint, and
        // later draws at the same size skip it.
        getViewTreeObserver().addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //判断宽高变了没
                int newWidth = getWidth();
                int newHeight = getHeight();

                if(lastWidth != newWidth || lastHeight != newHeight)
                {
                    makeConstraint();

                    lastWidth = newWidth;
                    lastHeight = newHeight;
                }

                // Returning true lets the draw go ahead rather than cancelling it.
                return true;
            }
        });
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

    /**
     * These initializers run right after super(context) and before the constructor body, so the
     * listener assigned in the body is not overwritten by the null below, even though the fields
     * are declared later.
     */
    public int lastWidth = 0;
    public int lastHeight = 0;
    public ViewTreeObserver.OnPreDrawListener preDrawListener = null;
}
