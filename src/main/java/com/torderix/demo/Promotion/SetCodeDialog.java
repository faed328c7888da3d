/*
 * A view that lets the user set a promotion code. Although named a dialog, it is a
 * ConstraintLayout holding an input row, a tap-to-submit text button and a block of rule text. A
 * tap reads the code and sends it to the server from a worker thread. The result is shown on the
 * button itself, with each UI change posted back to the main thread. The mIsSetting flag blocks
 * new taps while a request and its result message are in progress. After a success, the registered
 * OnSettingCompleteListener is called, and makeConstraint is re-run after each change of the
 * button's message.
 */
package com.torderix.demo.Promotion;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Registered.RegisteredCellView;

import org.json.JSONObject;

public class SetCodeDialog extends ConstraintLayout {

    /**
     * Called on the main thread after the success message has been shown; failures are reported
     * only on the button and never through this callback.
     */
    public static interface OnSettingCompleteListener {
        public void onSettingComplete();
    }

    private RegisteredCellView mPromotionCodeCell;
    /**
     * Public so callers can reach the button directly; it also serves as the status display,
     * showing the prompt, progress, success or error text.
     */
    public AnimationTextView mSettingTextView;
    private TextView mDesTextView;

    private OnSettingCompleteListener mOnSettingCompleteListener;

    public SetCodeDialog(Context context) {
        super(context);

        mPromotionCodeCell = new RegisteredCellView(context);
        mPromotionCodeCell.setId(View.generateViewId());
        mPromotionCodeCell.mLeftTextView.setText("推广码");
        mPromotionCodeCell.mLeftTextView.setTextColor(Color.DKGRAY);
        addView(mPromotionCodeCell);

        // Limits typed characters in the code field to ASCII digits and letters.
        mPromotionCodeCell.mInputEditText.setKeyListener(new DigitsKeyListener() {

            @Override
            protected char[] getAcceptedChars() {
                String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
                return str.toCharArray();
            }

            // Returning the plain text class makes the soft keyboard offer letters;
            // DigitsKeyListener would otherwise request a numeric keyboard.
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });

        // Sizes the label column to the exact measured pixel width of the label text, so this must
        // run after setText; changing the label later would need this call again.
        mPromotionCodeCell.setLeftWidth((int) mPromotionCodeCell.mLeftTextView.getPaint().measureText(mPromotionCodeCell.mLeftTextView.getText().toString()));

        mSettingTextView = new AnimationTextView(context);
        mSettingTextView.setId(View.generateViewId());
        mSettingTextView.setMsg("设置", false);
        mSettingTextView.setTextColor(Color.DKGRAY);
        mSettingTextView.setGravity(Gravity.CENTER);
        addView(mSettingTextView);
        // setMsg is called with true only for the in-progress message below, where the button
        // shows this indicator alongside the text.
        mSettingTextView.mAVLoadingIndicatorView.setIndicatorColor(Color.DKGRAY);
        mSettingTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps while a request or its result message is still showing, so only one
                // request runs at a time.
                if (mIsSetting) {
                    return;
                }

                // The code is sent as typed; apart from the character set enforced by the key
                // listener, this class checks none of the listed rules, such as the length limits.
                String promotionCode = mPromotionCodeCell.mInputEditText.getText().toString();
                // Empty input shows a prompt on the button and restores the setting label after
                // the 2000 delay, without starting a request.
                if ((promotionCode == null) || (promotionCode.length() == 0)) {
                    mSettingTextView.setMsg("请输入推广码", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mSettingTextView.setMsg("设置", false);
                            makeConstraint();
                        }
                    }, 2000);
                    return;
                }

                // Set on the main thread before the worker starts and cleared on the main thread
                // once the outcome has been shown, whatever that outcome was.
                mIsSetting = true;
                mSettingTextView.setMsg("设置中", true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the worker thread; the returned string is parsed as JSON
                            // with an int errorNo and a string errorMsg.
                            String HttpResultString = XXX.setPromotionCode_New(promotionCode);
                            JSONObject HttpResultJson = new JSONObject(HttpResultString);
                            int errorNo = HttpResultJson.getInt("errorNo");
                            // errorMsg is read before errorNo is checked, so a reply without it
                            // throws even when errorNo is 0; that case ends in the catch below
                            // with the unknown-error text.
                            final String errorMsg = HttpResultJson.getString("errorMsg");
                            // On errorNo 0, the success message is shown, and 1000 later
                            // mIsSetting is cleared and the listener is notified; on this path the
                            // button keeps the success text.
                            if (errorNo == 0) {
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSettingTextView.setMsg("推广码设置成功", false);
                                        makeConstraint();

                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mIsSetting = false;
                                                if (mOnSettingCompleteListener != null) {
                                                    mOnSettingCompleteListener.onSettingComplete();
                                                }
                                            }
                                        }, 1000);
                                    }
                                }, 100);
                            }else {
                                // A non-empty server errorMsg is shown as is for 2000, then the
                                // button resets; an empty one falls back to the generic
                                // unknown-error text.
                                if ((errorMsg != null) && (errorMsg.length() > 0)) {
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSettingTextView.setMsg(errorMsg, false);
                                            makeConstraint();

                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mIsSetting = false;
                                                    mSettingTextView.setMsg("设置", false);
                                                    makeConstraint();
                                                }
                                            }, 2000);
                                        }
                                    }, 100);
                                }else {
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mSettingTextView.setMsg("未知错误", false);
                                            makeConstraint();

                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mIsSetting = false;
                                                    mSettingTextView.setMsg("设置", false);
                                                    makeConstraint();
                                                }
                                            }, 2000);
                                        }
                                    }, 100);
                                }
                            }
                        } catch (Exception e) {
                            // Network, parse and missing-key failures all end here and follow the
                            // same show-then-reset path as an unknown error, so this path also
                            // clears mIsSetting.
                            e.printStackTrace();
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSettingTextView.setMsg("未知错误", false);
                                    makeConstraint();

                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIsSetting = false;
                                            mSettingTextView.setMsg("设置", false);
                                            makeConstraint();
                                        }
                                    }, 2000);
                                }
                            }, 100);
                        }
                    }
                }).start();
            }
        });

        mDesTextView = new TextView(context);
        mDesTextView.setId(View.generateViewId());
        // This rule text is for display only, and makeConstraint gives it a fixed 110 dp height.
        mDesTextView.setText("推广码规则\n1、由数字或字母组成、字母不区分大小写\n2、建议优先使用简单易记的纯数字\n3、至少4位、最多10位\n4、不能连续三位是连续的或相同的数字或字母\n5、推广码一旦设定不可更改");
        mDesTextView.setTextColor(0xff777777);
        mDesTextView.setTextSize(12.0f);
        mDesTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        addView(mDesTextView);

        // All three children are added before this point, which applyTo requires because it
        // matches views by id.
        makeConstraint();
    }

    /**
     * True from the tap that starts a request until its outcome has been shown.
     */
    private boolean mIsSetting = false;

    /**
     * Stores a single listener, replacing any earlier one; null is accepted because the call site
     * checks for it before calling.
     */
    public void setOnExchangeListener(OnSettingCompleteListener listener) {
        mOnSettingCompleteListener = listener;
    }

    /**
     * Builds a fresh set on each call, with every child 10 dp in from both sides. The input row
     * spans 0 to 50 dp from the top, and the button spans 40 to 80 dp, so its top lies within the
     * row's height. The rule text spans 80 to 190 dp.
     */
    private void makeConstraint() {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mPromotionCodeCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mPromotionCodeCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mPromotionCodeCell.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mPromotionCodeCell.getId(), ConstraintTool.dpToPx(50, getContext()));

        constraintSet.connect(mSettingTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mSettingTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mSettingTextView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(mSettingTextView.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.connect(mDesTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mDesTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mDesTextView.getId(), ConstraintSet.TOP, mSettingTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mDesTextView.getId(), ConstraintTool.dpToPx(110, getContext()));

        // Applied to this view itself, since the dialog is the ConstraintLayout that holds the
        // three children.
        constraintSet.applyTo(this);
    }
}
