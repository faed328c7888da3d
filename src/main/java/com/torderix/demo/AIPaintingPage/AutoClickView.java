/*
 * Shows a random one-digit arithmetic question above a four-row keypad and checks the typed answer
 * after every key press. The constructor picks the operands and operator, creates every child view
 * with a generated id, wires the click handlers, and then lays the children out by those ids. All
 * handlers share one `input` string. Each digit, sign or delete press edits `input`, redraws
 * `resultText` through `getOPString`, and asks `checkAnswer` whether the parsed value equals the
 * expected result. The callback in `doneListener` runs after any press that leaves a matching
 * answer, so it can run more than once.
 */
package com.torderix.demo.AIPaintingPage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.R;

/**
 * Nothing changes after construction except `input` and `resultText`. The operands and operator
 * stay fixed for the life of the view, so a new question needs a new instance.
 */
public class AutoClickView extends ConstraintLayout {

    /**
     * The constructor overwrites these starting values. Afterwards `leftOperand` is in 0..8.
     */
    public int leftOperand = 0;
    public int rightOperand = 9;
    /**
     * Code 0 means plus, 1 means minus and 2 means times, as read by `getOPString` and
     * `checkAnswer`. The constructor only ever picks 0 or 1.
     */
    public int operator = 0;
    /**
     * Holds the question text followed by whatever has been typed so far.
     */
    public TextView resultText;
    public TextView digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6, digitButton7, digitButton8, digitButton9, digitButton0;
    public TextView negateButton;
    public RoundBackgroundAnimationTextView.BackgroundView backgroundView;
    public DeleteImageView deleteButton;
    /**
     * Raw typed characters, never parsed here. It may be "", "-", or carry leading zeros;
     * `checkAnswer` handles those by parsing or failing.
     */
    public String input = "";

    public AutoClickView(final Context context) {
        super(context);
        // `Math.random()` is in [0,1), so multiplying by 9 and truncating gives 0..8.
        leftOperand = (int)(Math.random()*9);
        // Truncating a value in [0,2) gives only 0 or 1.
        operator = (int)(Math.random()*2);
        if (operator == 0) {
            // Bounds the sum to at most 8. For example, left 5 gives `random*4`, so right is 0..3
            // and the largest sum is 8. Because left is at most 8, the factor is never below 1.
            rightOperand = (int)(Math.random()*(9-leftOperand));
        } else {
            rightOperand = (int)(Math.random()*9);
        }
        // Swapping keeps the difference non-negative. For example, left 2 and right 7 become 7 — 2
        // = 5.
        if (operator == 1 && leftOperand < rightOperand) {
            int temp = leftOperand;
            leftOperand = rightOperand;
            rightOperand = temp;
        }

        // Added before every other child, so it is drawn beneath the keypad and the question text.
        backgroundView = new RoundBackgroundAnimationTextView.BackgroundView(context);
        backgroundView.setId(View.generateViewId());
        backgroundView.setmBorderColor(Color.WHITE);
        backgroundView.setBackgroundColor(0xFF222222);
        backgroundView.setRoundR(ConstraintTool.dpToPx(10, context));
        addView(backgroundView);

        resultText = new TextView(context);
        resultText.setId(View.generateViewId());
        // `input` is still empty here, so the text ends in "?", for example "3 + 4 = ?".
        resultText.setText(getOPString());
        resultText.setTextColor(Color.WHITE);
        resultText.setTextSize(14);
        resultText.setGravity(Gravity.CENTER);
        resultText.getPaint().setFakeBoldText(false);
        addView(resultText);

        digitButton1 = new TextView(context);
        digitButton1.setId(View.generateViewId());
        digitButton1.setText("1");
        digitButton1.setTextColor(Color.WHITE);
        digitButton1.setTextSize(14);
        digitButton1.setGravity(Gravity.CENTER);
        digitButton1.getPaint().setFakeBoldText(false);
        addView(digitButton1);
        // Each digit handler appends its digit, redraws the question plus `input`, and then runs
        // the answer check.
        digitButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "1";
                // Once `input` is non-empty, `getOPString` no longer adds "?". So "3 + 4 = "
                // becomes "3 + 4 = 1".
                resultText.setText(getOPString() + input);
                // The `&&` short-circuits, so `checkAnswer` never runs when no listener is set.
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton2 = new TextView(context);
        digitButton2.setId(View.generateViewId());
        digitButton2.setText("2");
        digitButton2.setTextColor(Color.WHITE);
        digitButton2.setTextSize(14);
        digitButton2.setGravity(Gravity.CENTER);
        digitButton2.getPaint().setFakeBoldText(false);
        addView(digitButton2);
        // Same append, redraw and check sequence as digit 1. For 3 + 4, typing "2" after "7" gives
        // "72", which no longer matches.
        digitButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "2";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton3 = new TextView(context);
        digitButton3.setId(View.generateViewId());
        digitButton3.setText("3");
        digitButton3.setTextColor(Color.WHITE);
        digitButton3.setTextSize(14);
        digitButton3.setGravity(Gravity.CENTER);
        digitButton3.getPaint().setFakeBoldText(false);
        addView(digitButton3);
        // Appending is unconditional, so `input` can grow past what `int` holds; `checkAnswer`
        // then fails to parse and returns false.
        digitButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "3";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton4 = new TextView(context);
        digitButton4.setId(View.generateViewId());
        digitButton4.setText("4");
        digitButton4.setTextColor(Color.WHITE);
        digitButton4.setTextSize(14);
        digitButton4.setGravity(Gravity.CENTER);
        digitButton4.getPaint().setFakeBoldText(false);
        addView(digitButton4);
        // Same handler shape. The check uses the whole string, not just this digit.
        digitButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "4";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton5 = new TextView(context);
        digitButton5.setId(View.generateViewId());
        digitButton5.setText("5");
        digitButton5.setTextColor(Color.WHITE);
        digitButton5.setTextSize(14);
        digitButton5.setGravity(Gravity.CENTER);
        digitButton5.getPaint().setFakeBoldText(false);
        addView(digitButton5);
        // A match can follow any key. For example, after "1" for 3 + 2 = ?, pressing 5 gives "15",
        // which does not match.
        digitButton5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "5";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton6 = new TextView(context);
        digitButton6.setId(View.generateViewId());
        digitButton6.setText("6");
        digitButton6.setTextColor(Color.WHITE);
        digitButton6.setTextSize(14);
        digitButton6.setGravity(Gravity.CENTER);
        digitButton6.getPaint().setFakeBoldText(false);
        addView(digitButton6);
        // Same handler shape as the other digits.
        digitButton6.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "6";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton7 = new TextView(context);
        digitButton7.setId(View.generateViewId());
        digitButton7.setText("7");
        digitButton7.setTextColor(Color.WHITE);
        digitButton7.setTextSize(14);
        digitButton7.setGravity(Gravity.CENTER);
        digitButton7.getPaint().setFakeBoldText(false);
        addView(digitButton7);
        // Same handler shape as the other digits. For 3 + 4, a lone "7" triggers `onDone`.
        digitButton7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "7";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton8 = new TextView(context);
        digitButton8.setId(View.generateViewId());
        digitButton8.setText("8");
        digitButton8.setTextColor(Color.WHITE);
        digitButton8.setTextSize(14);
        digitButton8.setGravity(Gravity.CENTER);
        digitButton8.getPaint().setFakeBoldText(false);
        addView(digitButton8);
        // Same handler shape. Answers never exceed 8, so only a single typed digit, optionally
        // with leading zeros or a "-" before 0, can match.
        digitButton8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "8";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton9 = new TextView(context);
        digitButton9.setId(View.generateViewId());
        digitButton9.setText("9");
        digitButton9.setTextColor(Color.WHITE);
        digitButton9.setTextSize(14);
        digitButton9.setGravity(Gravity.CENTER);
        digitButton9.getPaint().setFakeBoldText(false);
        addView(digitButton9);
        // Same handler shape as the other digits.
        digitButton9.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "9";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        digitButton0 = new TextView(context);
        digitButton0.setId(View.generateViewId());
        digitButton0.setText("0");
        digitButton0.setTextColor(Color.WHITE);
        digitButton0.setTextSize(14);
        digitButton0.setGravity(Gravity.CENTER);
        digitButton0.getPaint().setFakeBoldText(false);
        addView(digitButton0);
        // Leading zeros still parse. For 3 + 4, "07" parses to 7 and triggers `onDone`.
        digitButton0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                input += "0";
                resultText.setText(getOPString() + input);
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        // Toggles a leading minus sign on `input`. The label is a dash glyph, but the character
        // stored is ASCII "-", which `parseInt` accepts.
        negateButton = new TextView(context);
        negateButton.setId(View.generateViewId());
        negateButton.setText("—");
        negateButton.setTextColor(Color.WHITE);
        negateButton.setTextSize(14);
        negateButton.setGravity(Gravity.CENTER);
        negateButton.getPaint().setFakeBoldText(false);
        addView(negateButton);
        negateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first character is tested. Empty input falls to the else branch and
                // becomes "-".
                if (input != null && input.length() > 0 && input.substring(0, 1).equals("-")) {
                    input = input.substring(1);
                    resultText.setText(getOPString() + input);
                } else {
                    // For example, "5" becomes "-5". A lone "-" fails to parse, so the check below
                    // returns false.
                    input = "-" + input;
                    resultText.setText(getOPString() + input);
                }

                // Checking after the toggle matters because "-0" parses to 0. For 4 — 4, the input
                // "-0" triggers `onDone`.
                if (doneListener != null && checkAnswer()) {
                    doneListener.onDone();
                }
            }
        });

        // Removes the last typed character.
        deleteButton = new DeleteImageView(context);
        deleteButton.setId(View.generateViewId());
        addView(deleteButton);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When `input` is empty, nothing is redrawn or checked.
                if (input != null && input.length() > 0) {
                    if (input.length() == 1) {
                        input = "";
                    } else {
                        input = input.substring(0, input.length() - 1);
                    }
                    // Removing the only character leaves "", so the "?" reappears in the text.
                    resultText.setText(getOPString() + input);

                    // Deleting can create a match. For 3 + 4, "72" becomes "7" and triggers
                    // `onDone`.
                    if (doneListener != null && checkAnswer()) {
                        doneListener.onDone();
                    }
                }
            }
        });
        
        // Every call below refers to children by the ids generated above, so all views must be
        // created and added before this point.
        ConstraintSet constraintSet = new ConstraintSet();



        //边框
        constraintSet.connect(backgroundView.getId(),ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(backgroundView.getId(),ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(backgroundView.getId(),ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(backgroundView.getId(),ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));

        //resultText
        constraintSet.connect(resultText.getId(),ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(resultText.getId(),ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(resultText.getId(),ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(resultText.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));

        //第一排数字键盘
        constraintSet.connect(digitButton1.getId(),ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        // Refers to `digitButton2`'s id before `digitButton2`'s own entries are written. This
        // works because the ids already exist.
        constraintSet.connect(digitButton1.getId(),ConstraintSet.RIGHT, digitButton2.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton1.getId(),ConstraintSet.TOP, resultText.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton1.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton1.getId(), 1);

        constraintSet.connect(digitButton2.getId(), ConstraintSet.LEFT, digitButton1.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton2.getId(), ConstraintSet.RIGHT, digitButton3.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton2.getId(), ConstraintSet.TOP, digitButton1.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton2.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton2.getId(), 1);

        constraintSet.connect(digitButton3.getId(), ConstraintSet.LEFT, digitButton2.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton3.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton3.getId(), ConstraintSet.TOP, digitButton1.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton3.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton3.getId(), 1);

        //第二排数字键盘
        constraintSet.connect(digitButton4.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        // The second row links 4, 5 and 6 by id, and refers to `digitButton1`'s id for its top.
        constraintSet.connect(digitButton4.getId(), ConstraintSet.RIGHT, digitButton5.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton4.getId(), ConstraintSet.TOP, digitButton1.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton4.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton4.getId(), 1);

        constraintSet.connect(digitButton5.getId(), ConstraintSet.LEFT, digitButton4.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton5.getId(), ConstraintSet.RIGHT, digitButton6.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton5.getId(), ConstraintSet.TOP, digitButton4.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton5.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton5.getId(), 1);

        constraintSet.connect(digitButton6.getId(), ConstraintSet.LEFT, digitButton5.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton6.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton6.getId(), ConstraintSet.TOP, digitButton4.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton6.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton6.getId(), 1);

        //第三排数字键盘
        constraintSet.connect(digitButton7.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        // The third row links 7, 8 and 9 by id, and refers to `digitButton4`'s id for its top.
        constraintSet.connect(digitButton7.getId(), ConstraintSet.RIGHT, digitButton8.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton7.getId(), ConstraintSet.TOP, digitButton4.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton7.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton7.getId(), 1);

        constraintSet.connect(digitButton8.getId(), ConstraintSet.LEFT, digitButton7.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton8.getId(), ConstraintSet.RIGHT, digitButton9.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton8.getId(), ConstraintSet.TOP, digitButton7.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton8.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton8.getId(), 1);

        constraintSet.connect(digitButton9.getId(), ConstraintSet.LEFT, digitButton8.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton9.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton9.getId(), ConstraintSet.TOP, digitButton7.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton9.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton9.getId(), 1);

        //第四排数字键盘
        constraintSet.connect(digitButton0.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        // The last row links `digitButton0`, `negateButton` and `deleteButton` by id, and refers
        // to `digitButton7`'s id for its top.
        constraintSet.connect(digitButton0.getId(), ConstraintSet.RIGHT, negateButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(digitButton0.getId(), ConstraintSet.TOP, digitButton7.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(digitButton0.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(digitButton0.getId(), 1);

        constraintSet.connect(negateButton.getId(), ConstraintSet.LEFT, digitButton0.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(negateButton.getId(), ConstraintSet.RIGHT, deleteButton.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(negateButton.getId(), ConstraintSet.TOP, digitButton0.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(negateButton.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(negateButton.getId(), 1);

        constraintSet.connect(deleteButton.getId(), ConstraintSet.LEFT, negateButton.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(deleteButton.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(deleteButton.getId(), ConstraintSet.TOP, digitButton0.getId(), ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(deleteButton.getId(), ConstraintTool.dpToPx(40.0F, this.getContext()));
        constraintSet.setHorizontalWeight(deleteButton.getId(), 1);

        constraintSet.applyTo(this);
        setConstraintSet(null);
    }

    /**
     * Builds the question prefix. Any operator value outside 0..2 falls back to the initial " + ".
     * For example, operator 1 with 7 and 2 gives "7 — 2 = ?" while `input` is empty.
     */
    public String getOPString() {
        String OPString = " + ";
        if (operator == 0) {
            OPString = " + ";
        } else if (operator == 1) {
            // The displayed minus is a dash glyph, separate from the ASCII "-" stored in `input`
            // by the sign key.
            OPString = " — ";
        } else if (operator == 2) {
            OPString = " * ";
        }
        String resultString = leftOperand + OPString + rightOperand + " = ";
        if (input == null || input.length() == 0) {
            resultString += "?";
        }
        return resultString;
    }

    /**
     * Callback invoked by the key handlers each time the current input matches the result.
     */
    public interface OnDoneInterface {
        void onDone();
    }

    /**
     * May stay null. The handlers then skip both the check and the call.
     */
    public OnDoneInterface doneListener;

    /**
     * Parses `input` as an `int` and compares it with the result computed from the operands. For
     * example, 3 + 4 with "07" returns true, and with "-7" returns false.
     */
    public boolean checkAnswer() {
        try {
            // "" and "-" throw here, as does a digit string beyond the `int` range such as
            // "99999999999". All three end in false.
            int inputNumber = Integer.parseInt(input);
            int result = 0;
            if (operator == 0) {
                result = leftOperand + rightOperand;
            } else if (operator == 1) {
                result = leftOperand - rightOperand;
            } else if (operator == 2) {
                result = leftOperand * rightOperand;
            } else {
                // Operator codes outside 0..2 return false without comparing anything.
                return false;
            }

            if (result == inputNumber) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * A non-static inner class, so it can only be built with an enclosing `AutoClickView`
     * instance, as the constructor does.
     */
    public class DeleteImageView extends ConstraintLayout {
        public ImageView deleteIcon;

        public DeleteImageView(Context context) {
            super(context);
            deleteIcon = new ImageView(context);
            deleteIcon.setId(View.generateViewId());
            // The bitmap comes from the `R.mipmap.delete` resource, passed through
            // `AllSmallTool.asyncSetImageBitmap` along with this view's resources.
            AllSmallTool.asyncSetImageBitmap(getResources(), R.mipmap.delete, deleteIcon);
            addView(deleteIcon);

            ConstraintSet constraintSet = new ConstraintSet();
            //取消图标
            constraintSet.connect(deleteIcon.getId(),ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(7, getContext()));
            constraintSet.connect(deleteIcon.getId(),ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(7, getContext()));
            constraintSet.connect(deleteIcon.getId(),ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(7, getContext()));
            constraintSet.connect(deleteIcon.getId(),ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(7, getContext()));

            constraintSet.applyTo(this);
            setConstraintSet(null);
        }
    }
}
