/*
 * Shows a password row and a button that asks to delete the current account with that password. A
 * tap checks the password length on the UI thread, then runs XXX.deleteUser on a new thread,
 * parses the returned JSON and posts each visible outcome back through
 * AllSmallTool.postOnMainThread. The button label doubles as the status line: validation errors,
 * progress, server messages and success each replace it, and failures restore the default label
 * after a delay. mIsDeleting blocks re-entry for the life of a request, and the listener is told
 * only after a success has been displayed.
 */
package com.torderix.demo.Setting;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.Registered.RegisteredCellView;

import org.json.JSONObject;

public class DeleteUserView extends ConstraintLayout
{
    /**
     * Optional. It is notified once per successful deletion; if it is left null, success only
     * changes the label.
     */
    private OnDeleteUserListener mOnDeleteUserListener;

    private RegisteredCellView mPwdCell;
    private AnimationTextView mContinueDeleteUser;

    public DeleteUserView(final Context context)
    {
        super(context);

        mPwdCell = new RegisteredCellView(context);
        mPwdCell.setId(View.generateViewId());
        mPwdCell.mLeftTextView.setText("输入密码");
        mPwdCell.mLeftTextView.setTextColor(0xFF444444);
        // Masks the typed characters on screen, while the text read back through getText stays the
        // plain password.
        mPwdCell.mInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        addView(mPwdCell);
        // 计算mPwdCell左边TextView宽度
        int width = (int)mPwdCell.mLeftTextView.getPaint().measureText(mPwdCell.mLeftTextView.getText().toString());
        // The width is measured in pixels from the label's own paint and current text, so this
        // must come after setText; the float result is cast to int before being passed on as the
        // column width.
        mPwdCell.setLeftWidth(width);

        mContinueDeleteUser = new AnimationTextView(context);
        mContinueDeleteUser.setId(View.generateViewId());
        mContinueDeleteUser.setMsg("继续注销账号", false);
        mContinueDeleteUser.setTextColor(0xFFFF0000);
        mContinueDeleteUser.setGravity(Gravity.CENTER);
        addView(mContinueDeleteUser);
        mContinueDeleteUser.mAVLoadingIndicatorView.setIndicatorColor(0xFF444444);
        mContinueDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a second request while one is in flight; the flag is set here and
                // cleared on the UI thread once the outcome has been shown.
                if ( mIsDeleting ) {
                    return;
                }

                // Length rules: empty input, fewer than 4 characters and more than 10 characters
                // are each rejected with a message that reverts to the default label after the
                // 2000 delay. For example, a 3-character input hits the second check, an
                // 11-character input hits the third, and 4 to 10 characters go on to the request.
                final String pwd = mPwdCell.mInputEditText.getText().toString();
                if ( ( pwd == null ) || ( pwd.length() == 0 ) ) {
                    mContinueDeleteUser.setMsg("请输入密码", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mContinueDeleteUser.setMsg("继续注销账号", false);
                            makeConstraint();
                        }
                    }, 2000);
                    return;
                }
                if ( pwd.length() < 4 ) {
                    mContinueDeleteUser.setMsg("密码不能小于4位", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mContinueDeleteUser.setMsg("继续注销账号", false);
                            makeConstraint();
                        }
                    }, 2000);
                    return;
                }
                if ( pwd.length() > 10 ) {
                    mContinueDeleteUser.setMsg("密码不能超过10位", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mContinueDeleteUser.setMsg("继续注销账号", false);
                            makeConstraint();
                        }
                    }, 2000);
                    return;
                }

                // Set only after validation passes, so rejected input never locks the button.
                mIsDeleting = true;

                mContinueDeleteUser.setMsg("账号注销中", true);

                // The deletion call runs on a new thread; nothing in this runnable touches views
                // directly, and every label change is posted back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // pwd is a final captured copy taken at tap time, so later edits to
                            // the field do not affect this request.
                            String json = XXX.deleteUser(pwd);

                            JSONObject jsonObj = new JSONObject(json);
                            // org.json getInt and getString throw when a key is missing or the
                            // body is not a JSON object; that lands in the catch block and shows
                            // the unknown-error label, the same as a failed call.
                            final int errorNo = jsonObj.getInt("errorNo");
                            final String errorMsg = jsonObj.getString("errorMsg");
                            // Success shows its label after 100, then waits another 1000 before
                            // clearing mIsDeleting and calling the listener, so taps stay blocked
                            // while the success label is visible.
                            if ( errorNo == 0 ) {
                                // 注销成功
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContinueDeleteUser.setMsg("账号注销成功", false);
                                        makeConstraint();
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mIsDeleting = false;
                                                if ( mOnDeleteUserListener != null ) {
                                                    mOnDeleteUserListener.onDeleteUserComplete();
                                                }
                                            }
                                        }, 1000);
                                    }
                                }, 100);

                            }else {
                                // An empty errorMsg falls back to the unknown-error label; any
                                // other text from the reply is shown as the button label for 2000
                                // before the default returns.
                                if ((errorMsg != null) && (errorMsg.length() > 0)) {
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mContinueDeleteUser.setMsg(errorMsg, false);
                                            makeConstraint();
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The flag is cleared in the same runnable that
                                                    // restores the default label, so a new attempt
                                                    // becomes possible exactly when the button reads as
                                                    // ready again.
                                                    mIsDeleting = false;
                                                    mContinueDeleteUser.setMsg("继续注销账号", false);
                                                    makeConstraint();
                                                }
                                            }, 2000);
                                        }
                                    }, 100);
                                } else {
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mContinueDeleteUser.setMsg("未知错误", false);
                                            makeConstraint();
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mIsDeleting = false;
                                                    mContinueDeleteUser.setMsg("继续注销账号", false);
                                                    makeConstraint();
                                                }
                                            }, 2000);
                                        }
                                    }, 100);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, from the call itself or from parsing, ends on the
                            // unknown-error label and then resets like the other failure paths.
                            e.printStackTrace();
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    mContinueDeleteUser.setMsg("未知错误", false);
                                    makeConstraint();
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIsDeleting = false;
                                            mContinueDeleteUser.setMsg("继续注销账号", false);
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
        makeConstraint();

    }

    /**
     * Declared after the constructor but, like every instance initializer, set to false before the
     * constructor body runs. It is only read and written in the click handler and in runnables
     * posted through postOnMainThread.
     */
    private boolean mIsDeleting = false;

    public void setOnDeleteUserListener(OnDeleteUserListener listener)
    {
        mOnDeleteUserListener = listener;
    }

    /**
     * Rebuilds the layout from an empty ConstraintSet. The password row is pinned to the top with
     * 10dp side margins and a 50dp height, and the button sits 40dp from the top with the same
     * margins and a 40dp height. It is called again after most label changes.
     */
    private void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mPwdCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mPwdCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mPwdCell.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mPwdCell.getId(), ConstraintTool.dpToPx(50, getContext()));

        constraintSet.connect(mContinueDeleteUser.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mContinueDeleteUser.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, getContext()));
        constraintSet.connect(mContinueDeleteUser.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(40, getContext()));
        constraintSet.constrainHeight(mContinueDeleteUser.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);
    }

    /**
     * Callback for the hosting view, fired once per successful deletion after mIsDeleting has been
     * cleared.
     */
    public interface OnDeleteUserListener {
        void onDeleteUserComplete();
    }

}
