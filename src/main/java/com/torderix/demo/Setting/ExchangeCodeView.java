/*
 * Shows a masked input cell for an exchange code above a button, and runs the exchange when the
 * button is tapped. The request and JSON parsing run on a new background thread, and every caption
 * change is posted back to the main thread. The button's caption is the only feedback: a prompt
 * for empty input, a loading state, then success, the server's message or a generic error.
 * Captions go back to the default after a delay. After a success the registered listener is
 * notified. The mIsExchanging flag stops a second request from starting while one is in flight.
 */
package com.torderix.demo.Setting;

import android.content.Context;
import android.graphics.Color;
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

public class ExchangeCodeView extends ConstraintLayout {
    /**
     * Called only after a successful exchange, about 1100 ms after the response is parsed; if it
     * is null, the success path just clears the busy flag.
     */
    private OnExchangeListener mOnExchangeListener;
    private RegisteredCellView mExchangeCodeCell;
    private AnimationTextView mContinueExchange;
    /**
     * Set and read on the main thread in the click handler and cleared on the main thread once the
     * outcome is shown (or the listener runs), so it guards against starting two exchanges at once.
     */
    private boolean mIsExchanging = false;
    public ExchangeCodeView(Context context) {
        super(context);

        mExchangeCodeCell = new RegisteredCellView(context);
        mExchangeCodeCell.setId(View.generateViewId());
        mExchangeCodeCell.mLeftTextView.setText("兑换码");
        mExchangeCodeCell.mLeftTextView.setTextColor(Color.DKGRAY);
        // Masks the typed code as password dots, while getText still returns the real characters
        // sent to the exchange.
        mExchangeCodeCell.mInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        addView(mExchangeCodeCell);

        // Measures the label in pixels with the label's own paint and text size, so the left
        // column is exactly as wide as the label.
        int textViewWidth = (int) mExchangeCodeCell.mLeftTextView.getPaint().measureText(mExchangeCodeCell.mLeftTextView.getText().toString());
        mExchangeCodeCell.setLeftWidth(textViewWidth);

        mContinueExchange = new AnimationTextView(context);
        mContinueExchange.setId(View.generateViewId());
        mContinueExchange.setMsg("继续兑换",false);
        mContinueExchange.setTextColor(Color.DKGRAY);
        mContinueExchange.setGravity(Gravity.CENTER);
        addView(mContinueExchange);
        mContinueExchange.mAVLoadingIndicatorView.setIndicatorColor(Color.DKGRAY);
        mContinueExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request is in flight; the flag is only read and written on
                // the main thread, so this check cannot race.
                if (mIsExchanging){return;}
                final String exchangeCode = mExchangeCodeCell.mInputEditText.getText().toString();
                // Empty input never sets the busy flag: the prompt shows for 2000 ms and then the
                // default caption returns, and taps are still accepted meanwhile.
                if (exchangeCode == null || exchangeCode.length() == 0){
                    mContinueExchange.setMsg("请输入兑换码",false);
                    // Every caption change below is followed by makeConstraint, which rebuilds and
                    // re-applies the same constraints to both children.
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            mContinueExchange.setMsg("继续兑换",false);
                            makeConstraint();
                        }
                    },2000);
                }else{
                    // Set on the main thread before the worker starts, so a second tap in the same
                    // frame already sees it.
                    mIsExchanging = true;
                    mContinueExchange.setMsg("兑换中",true);
                    // The exchange and JSON parsing run off the main thread; all view changes from
                    // here on go through postOnMainThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String resultJSON = XXX.exchangeCode(exchangeCode);
                                JSONObject jsonObject = new JSONObject(resultJSON);
                                // A missing "errorNo" or "errorMsg" key or malformed JSON throws,
                                // so it lands in the catch block and shows the generic error
                                // caption.
                                final int errorNo = jsonObject.getInt("errorNo");
                                final String errorMsg = jsonObject.getString("errorMsg");
                                if (errorNo == 0){
                                    // Refreshes user info on the worker thread before any success
                                    // UI is posted, so it has run by the time the listener fires.
                                    XXX.initUserInfo();
                                    // Success runs in two steps: the caption shows after 100 ms,
                                    // then after 1000 ms more the flag clears and the listener
                                    // runs; the caption is not reset to the default here.
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mContinueExchange.setMsg("会员兑换成功",false);
                                            makeConstraint();
                                            AllSmallTool.postOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The flag stays set through the 1000 ms success
                                                    // display, so no new exchange can start before the
                                                    // listener has been told.
                                                    mIsExchanging = false;
                                                    if (mOnExchangeListener != null){
                                                        mOnExchangeListener.onExchangeComplete();
                                                    }
                                                }
                                            },1000);
                                        }
                                    },100);


                                }else{
                                    // A non-empty server message is shown as is; a null or empty
                                    // one falls through to the generic error caption.
                                    if (errorMsg != null && errorMsg.length() > 0){
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mContinueExchange.setMsg(errorMsg,false);
                                                makeConstraint();
                                                // The flag clears as soon as the error appears, not
                                                // when the default caption returns 2000 ms later.
                                                mIsExchanging = false;
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mContinueExchange.setMsg("继续兑换",false);
                                                        makeConstraint();
                                                    }
                                                },2000);
                                            }
                                        },100);


                                    }else{
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mContinueExchange.setMsg("未知错误",false);
                                                makeConstraint();
                                                mIsExchanging = false;
                                                AllSmallTool.postOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mContinueExchange.setMsg("继续兑换",false);
                                                        makeConstraint();
                                                    }
                                                },2000);
                                            }
                                        },100);


                                    }
                                }
                            } catch (Exception e) {
                                // Catches network, parsing and any other exception from the worker
                                // and maps them all to the same caption and recovery as an error
                                // with no message.
                                e.printStackTrace();
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mContinueExchange.setMsg("未知错误",false);
                                        makeConstraint();
                                        mIsExchanging = false;
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mContinueExchange.setMsg("继续兑换",false);
                                                makeConstraint();
                                            }
                                        },2000);
                                    }
                                },100);

                            }
                        }
                    }).start();

                }
            }
        });
        makeConstraint();
    }

    /**
     * Replaces any earlier listener; passing null stops the success notification.
     */
    public void setOnExchangeListener(OnExchangeListener onExchangeListener) {
        mOnExchangeListener = onExchangeListener;
    }

    /**
     * Pins the cell 10 dp from each side at the top, 50 dp tall, and the button 40 dp from the
     * top, 40 dp tall. The button therefore spans 40–80 dp and overlaps the cell's lower 10 dp
     * (cell 0–50 dp).
     */
    private void makeConstraint(){
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.connect(mExchangeCodeCell.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mExchangeCodeCell.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mExchangeCodeCell.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(0,getContext()));
        constraintSet.constrainHeight(mExchangeCodeCell.getId(),ConstraintTool.dpToPx(50,getContext()));

        constraintSet.connect(mContinueExchange.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT,ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mContinueExchange.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT,ConstraintTool.dpToPx(10,getContext()));
        constraintSet.connect(mContinueExchange.getId(),ConstraintSet.TOP,ConstraintSet.PARENT_ID,ConstraintSet.TOP,ConstraintTool.dpToPx(40,getContext()));
        constraintSet.constrainHeight(mContinueExchange.getId(),ConstraintTool.dpToPx(40,getContext()));

        constraintSet.applyTo(this);
    }


    /**
     * Its only callback runs on the main thread, once per successful exchange.
     */
    public interface OnExchangeListener{
        void onExchangeComplete();
    }
}
