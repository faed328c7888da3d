/*
 * Offers a single button that deletes the current account without asking for a password. A tap
 * locks the button with mIsDeleting, shows a progress label, runs XXX.deleteWeChatUser on a new
 * thread, parses its JSON reply and posts the outcome back through AllSmallTool.postOnMainThread.
 * Failures show either the reply's errorMsg or a generic label, then restore the default label and
 * unlock after a 2000 delay. Success shows its label, and after a further 1000 it clears the lock
 * and notifies the listener.
 */
package com.torderix.demo.Setting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AnimationTextView;
import com.torderix.demo.Foundation.XXX;

import org.json.JSONObject;

public class DeleteWeChatUserView extends ConstraintLayout
{
    /**
     * Public, so a host can change its text or style; setMsg is passed true only while a request
     * is running.
     */
    public AnimationTextView mContinueDeleteUser;

    private OnDeleteWeChatUserListener mOnDeleteWeChatUserListener;

    public DeleteWeChatUserView(final Context context)
    {
        super(context);

        mContinueDeleteUser = new AnimationTextView(context);
        mContinueDeleteUser.setId(View.generateViewId());
        mContinueDeleteUser.setMsg("继续注销账号", false);
        mContinueDeleteUser.setTextColor(0xFF444444);
        mContinueDeleteUser.setGravity(Gravity.CENTER);
        addView(mContinueDeleteUser);
        mContinueDeleteUser.mAVLoadingIndicatorView.setIndicatorColor(0xFF444444);
        mContinueDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is running; the flag is set here and cleared on
                // the UI thread once the outcome has been shown.
                if ( mIsDeleting ) {
                    return;
                }
                // There is no input to validate here, so the lock is taken on the first accepted
                // tap and the request starts at once.
                mIsDeleting = true;

                mContinueDeleteUser.setMsg("账号注销中", true);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The reply must be a JSON object carrying errorNo and errorMsg;
                            // anything else throws into the catch block.
                            String json = XXX.deleteWeChatUser();

                            JSONObject jsonObj = new JSONObject(json);
                            final int errorNo = jsonObj.getInt("errorNo");
                            final String errorMsg = jsonObj.getString("errorMsg");
                            // errorNo 0 is the only success value; any other number goes to the
                            // message branch.
                            if ( errorNo == 0 ) {
                                // 注销成功
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContinueDeleteUser.setMsg("账号注销成功", false);
                                        makeConstraint();
                                        // The inner post waits 1000 more so the success label
                                        // stays visible before the listener runs; mIsDeleting
                                        // stays true until then, which blocks further taps.
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mIsDeleting = false;
                                                if ( mOnDeleteWeChatUserListener != null ) {
                                                    mOnDeleteWeChatUserListener.onDeleteWeChatUserComplete();
                                                }
                                            }
                                        }, 1000);
                                    }
                                }, 100);

                            }else {
                                // An empty errorMsg falls back to the unknown-error label;
                                // otherwise the reply's text is shown for 2000 before the default
                                // label returns.
                                if ((errorMsg != null) && (errorMsg.length() > 0)) {
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mContinueDeleteUser.setMsg(errorMsg, false);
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
                            // Covers failures of the call and of parsing alike, and ends with the
                            // same reset as the error branches, so the button is unlocked
                            // afterwards.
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
     * Starts false before the constructor body runs, even though it is declared below it. It is
     * read and written only in the click handler and in runnables posted through postOnMainThread.
     */
    private boolean mIsDeleting = false;

    public void setOnDeleteWeChatUserListener(OnDeleteWeChatUserListener listener)
    {
        mOnDeleteWeChatUserListener = listener;
    }

    /**
     * Pins the button to the top of the view at full width with no margins and a 40dp height,
     * rebuilding from an empty ConstraintSet after most status label changes.
     */
    private void makeConstraint()
    {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.connect(mContinueDeleteUser.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(mContinueDeleteUser.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.connect(mContinueDeleteUser.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, getContext()));
        constraintSet.constrainHeight(mContinueDeleteUser.getId(), ConstraintTool.dpToPx(40, getContext()));

        constraintSet.applyTo(this);
    }

    /**
     * Fired once per successful deletion, after mIsDeleting has been cleared, and never on
     * failure.
     */
    public interface OnDeleteWeChatUserListener {
        void onDeleteWeChatUserComplete();
    }

}
