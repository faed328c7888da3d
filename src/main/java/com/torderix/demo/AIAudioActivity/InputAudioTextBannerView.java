/*
 * Builds the text-input block: a label and a language note on top, a bordered EditText below, and
 * two buttons that insert the markers "[laugh]" and "[uv_break]" at the cursor. makeConstraint
 * places the children from their ids, measured text widths and the current view width. It runs in
 * the constructor and again from a pre-draw listener whenever the size changes, which gives the
 * buttons their real spacing once a width exists. Both buttons edit mEditText directly, so its
 * content is the only state they share.
 */
package com.torderix.demo.AIAudioActivity;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.R;

public class InputAudioTextBannerView extends ConstraintLayout {
    public TextView mHintTextView;
    public TextView mLanguageHintTextView;
    public EditText mEditText;

    /**
     * Button views whose message text width decides their laid-out width and the gaps between
     * them.
     */
    public RoundBackgroundAnimationTextView mInsertLaughTextView;
    public RoundBackgroundAnimationTextView mInsertBreakTextView;


    /**
     * Last size the pre-draw listener acted on; 0,0 forces a rebuild on the first draw with a real
     * size.
     */
    public int mPreWidth = 0, mPreHeight = 0;
    public ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = null;
    /**
     * Rebuilds from nothing on each call, so calling it again after the hint or button texts
     * change picks up the new widths.
     */
    public void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();

        TextPaint tp = mHintTextView.getPaint();
        // The label gets its measured text width plus 10dp, and the language note takes the rest
        // of the row.
        int hintWidth = (int)(tp.measureText(mHintTextView.getText().toString())) + ConstraintTool.dpToPx(10, getContext());
        constraintSet.connect(mHintTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainWidth(mHintTextView.getId(), hintWidth);
        constraintSet.connect(mHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(mLanguageHintTextView.getId(), ConstraintSet.LEFT, mHintTextView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(mLanguageHintTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(mLanguageHintTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mLanguageHintTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(mEditText.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(mEditText.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        // The EditText is placed below the hint label by id, so both top-row texts sit above it.
        constraintSet.connect(mEditText.getId(), ConstraintSet.TOP, mHintTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));

        constraintSet.constrainHeight(mEditText.getId(), ConstraintTool.dpToPx(80, getContext()));

        TextPaint laughPaint = mInsertLaughTextView.mAnimationTextView.mMsgTextView.getPaint();
        // Each button is its text width plus 20dp of padding.
        int laughTextWidth = ((int)(laughPaint.measureText(mInsertLaughTextView.mAnimationTextView.mMsgTextView.getText().toString()))) + ConstraintTool.dpToPx(20, getContext());

        TextPaint breakPaint = mInsertBreakTextView.mAnimationTextView.mMsgTextView.getPaint();
        int breakTextWidth = ((int)(breakPaint.measureText(mInsertBreakTextView.mAnimationTextView.mMsgTextView.getText().toString()))) + ConstraintTool.dpToPx(20, getContext());

        // 两个按钮左侧及中间的间距相等
        int space = (int)((getWidth() - (laughTextWidth + breakTextWidth))/3.0f);

        // space splits the leftover width into three equal gaps: left of the first button, between
        // the buttons, and what remains after the second. With width 1080 and button widths 200
        // and 200, space is (1080-400)/3 = 226. Before layout getWidth() is 0, which gives -133
        // for the same buttons; the pre-draw rebuild replaces that value.
        constraintSet.connect(mInsertLaughTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, space);
        constraintSet.constrainWidth(mInsertLaughTextView.getId(), laughTextWidth);
        constraintSet.connect(mInsertLaughTextView.getId(), ConstraintSet.TOP, mEditText.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(mInsertLaughTextView.getId(), ConstraintTool.dpToPx(25, getContext()));

        // The second button is offset from the first button's id by the same gap.
        constraintSet.connect(mInsertBreakTextView.getId(), ConstraintSet.LEFT, mInsertLaughTextView.getId(), ConstraintSet.RIGHT, space);
        constraintSet.constrainWidth(mInsertBreakTextView.getId(), breakTextWidth);
        constraintSet.connect(mInsertBreakTextView.getId(), ConstraintSet.TOP, mEditText.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, getContext()));
        constraintSet.constrainHeight(mInsertBreakTextView.getId(), ConstraintTool.dpToPx(25, getContext()));

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    public InputAudioTextBannerView(Context context){
        super(context);

        mHintTextView = new TextView(context);
        mHintTextView.setId(View.generateViewId());
        mHintTextView.setText("输入文本");
        mHintTextView.setTextColor(0xFFCCCCCC);
        mHintTextView.setTextSize(14f);
        mHintTextView.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
        TextPaint tp = mHintTextView.getPaint();
        tp.setFakeBoldText(false);
        addView(mHintTextView);

        mLanguageHintTextView = new TextView(context);
        mLanguageHintTextView.setId(View.generateViewId());
        mLanguageHintTextView.setText("(支持中文与英文输入)");
        mLanguageHintTextView.setTextColor(0xFF666666);
        mLanguageHintTextView.setTextSize(14f);
        mLanguageHintTextView.setGravity(android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL);
        addView(mLanguageHintTextView);


        mEditText = new EditText(context);
        mEditText.setId(View.generateViewId());
        mEditText.setTextColor(0xFFFFFFFF);
        mEditText.setTextSize(14f);
        mEditText.setGravity(android.view.Gravity.LEFT | android.view.Gravity.TOP);
        tp = mEditText.getPaint();
        tp.setFakeBoldText(false);
        mEditText.setBackgroundResource(R.drawable.edittext_border);
        mEditText.setHint("请输入转语音的文本");
        mEditText.setHintTextColor(0xFF666666);
        addView(mEditText);


        mInsertLaughTextView = new RoundBackgroundAnimationTextView(context);
        mInsertLaughTextView.setId(View.generateViewId());
        mInsertLaughTextView.setMsg("插入笑声", false, true);
        mInsertLaughTextView.mAnimationTextView.mMsgTextView.setTextColor(0xFFCCCCCC);
        mInsertLaughTextView.mAnimationTextView.mMsgTextView.setTextSize(12f);
        mInsertLaughTextView.mBackgroundView.setmBorderColor(0xFF222222);
        mInsertLaughTextView.mBackgroundView.setBackgroundColor(0xFF222222);
        mInsertLaughTextView.setRoundR(ConstraintTool.dpToPx(3, context));
        addView(mInsertLaughTextView);
        mInsertLaughTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the whole text instead of editing in place, which resets the selection,
                // so the cursor is placed again below.
                String oldString = mEditText.getText().toString();
                StringBuilder newString = new StringBuilder(oldString);
                // Insertion goes at the selection start; if a range is selected, the selected text
                // stays and the marker goes before it.
                int laughIndex = mEditText.getSelectionStart();
                newString.insert(laughIndex, "[laugh]");
                mEditText.setText(newString.toString());
                // 7 is the length of "[laugh]", so the cursor lands right after the marker; for
                // example, start 5 becomes 12.
                mEditText.setSelection(laughIndex+7);
            }
        });

        mInsertBreakTextView = new RoundBackgroundAnimationTextView(context);
        mInsertBreakTextView.setId(View.generateViewId());
        mInsertBreakTextView.setMsg("插入停顿", false, true);
        mInsertBreakTextView.mAnimationTextView.mMsgTextView.setTextColor(0xFFCCCCCC);
        mInsertBreakTextView.mAnimationTextView.mMsgTextView.setTextSize(12f);
        mInsertBreakTextView.mBackgroundView.setmBorderColor(0xFF222222);
        mInsertBreakTextView.mBackgroundView.setBackgroundColor(0xFF222222);
        mInsertBreakTextView.setRoundR(ConstraintTool.dpToPx(3, context));
        addView(mInsertBreakTextView);
        mInsertBreakTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldString = mEditText.getText().toString();
                StringBuilder newString = new StringBuilder(oldString);
                int breakIndex = mEditText.getSelectionStart();
                // Same pattern as the laugh button, with a 10-character marker.
                newString.insert(breakIndex, "[uv_break]");
                mEditText.setText(newString.toString());
                // 10 is the length of "[uv_break]"; for example, start 5 becomes 15.
                mEditText.setSelection(breakIndex+10);
            }
        });


        // Runs while the width is still 0; the listener below recomputes the button gaps when a
        // real size arrives.
        makeConstraint();

        getViewTreeObserver().addOnPreDrawListener(mOnPreDrawListener =
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int width = getWidth();
                        int height = getHeight();
                        // 尺寸改变后，要重新计算位置
                        if (mPreWidth != width || mPreHeight != height) {
                            makeConstraint();
                            mPreWidth = width;
                            mPreHeight = height;
                        }
                        // Returning true lets the frame draw; only the constraints are swapped.
                        return true;
                    }
                }
        );
    }

    /**
     * 150 is the sum of the values given in makeConstraint: 40 for the top row, 80 for the
     * EditText, then 5 and 25 for the buttons.
     */
    public int height(){
        return ConstraintTool.dpToPx(150, getContext());
    }
}
