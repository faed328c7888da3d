/*
 * Builds a phone-number registration screen in code; the same screen resets a password when the
 * launching intent's "ResetPWDModel" extra is true. onCreate reads that flag first, registers an
 * SMS SDK event handler, creates and wires every view, then calls makeConstraint and sets the
 * content view. The get-code label starts a countdown shared through MainApplication and requests
 * a code, asking first for any missing permissions. The main button checks the inputs in order,
 * then runs XXX.registered or XXX.resetPWD on a worker thread. Status text appears on that button
 * and is set back later through AllSmallTool.postOnMainThread; each change is followed by
 * makeConstraint, which reads mAgree and mIsResetPWDModel.
 */
package com.torderix.demo.Registered;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.wrapper.TokenVerifyResult;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.AppPermissCompatActivity;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.GetCodeTimeCount;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PrivacyPolicy.PrivacyPolicyActivity;
import com.torderix.demo.R;
import com.torderix.demo.TermsOfUse.TermsOfUseActivity;
import com.mob.MobSDK;
import com.mob.OperationCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends AppPermissCompatActivity, whose requestPermission(activity, permissions, requestCode,
 * listener) the get-code handler uses to run the SMS request once the permission dialog returns.
 */
public class RegisteredActivity extends AppPermissCompatActivity {

    /**
     * Root layout holding the background, toolbar, back icon, title and scroll view; the first
     * ConstraintSet in makeConstraint positions these children.
     */
    private ConstraintLayout mConstraintLayout;
    private View mBackgroundView;
    private Toolbar mNavigationBar;

    private ImageView mBackImageView;
    private TextView mTitleTextView;

    /**
     * The scroll view's single child layout holds the form. The layout's own click listener
     * toggles agreement, so taps on it that no child takes also flip mAgree.
     */
    public ScrollView mScrollView = null;
    public ConstraintLayout mScrollConstraintLayout = null;

    /**
     * Each row has mLeftTextView as its label and mInputEditText as its input; onCreate gives all
     * three labels the same width so the inputs line up.
     */
    private RegisteredCellView mPhoneCell;
    private RegisteredCellView mPwdCell;
    private RegisteredCellView mPhoneVerificationCodeCell;

    /**
     * Obtained from MainApplication rather than created here, so a countdown started in one
     * instance of this screen keeps running and shows in the next one.
     */
    GetCodeTimeCount mGetCodeTimeCount = null;
    /**
     * Static, so it holds no reference to an activity. onDestroy installs it so the shared
     * countdown, which outlives this screen, stops updating a destroyed view and no longer keeps
     * it reachable.
     */
    private static final GetCodeTimeCount.CurrentCountChangedListener sEmptyCountListener = new GetCodeTimeCount.CurrentCountChangedListener() {
        @Override
        public void currentCount(long countTime) {
        }
    };
    private TextView mGetCodeTextView;

    /**
     * Serves as both the submit button and the status line; setMsg's second argument is true only
     * for the in-progress texts set just before the worker thread starts.
     */
    private RoundBackgroundAnimationTextView mRegisteredTextView;

    /**
     * The checked and unchecked images share one position; makeConstraint makes at most one of
     * them visible, chosen by mAgree.
     */
    private ImageView mSelctCheckBoxView;
    private ImageView mCheckBoxView;

    private TextView mDescriptionTextView;
    private TextView mTermsOfUseTextView;
    private View mSplitLineView;
    private TextView mPrivacyPolicyTextView;

    /**
     * Agreement state, flipped by either checkbox image or by a tap on the scroll layout; submit
     * checks it only in registration mode.
     */
    private boolean mAgree = false;

    /**
     * Registered with SMSSDK in onCreate and unregistered in onDestroy, so SDK callbacks reach
     * this instance only while it exists.
     */
    private EventHandler mEventHandler = null;

    /**
     * Read from the intent extra before any view is built; it picks the title, button labels,
     * backend call and whether the agreement row shows.
     */
    private boolean mIsResetPWDModel = false;

    /**
     * Hides the soft keyboard attached to the window that holds v.
     */
    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Applied to all three inputs because the focused one is not tracked; each call uses the same
     * window token.
     */
    protected void hideKeyboard() {
        hideKeyboard(mPhoneCell.mInputEditText);
        hideKeyboard(mPwdCell.mInputEditText);
        hideKeyboard(mPhoneVerificationCodeCell.mInputEditText);
    }

    /**
     * matches() needs the whole string to be digits, and "*" lets the empty string pass:
     * "13800138000" is true, "1380013800a" false, "" true. Submit rejects empty input before
     * calling this, so only the digit rule matters there.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 销毁回调监听接口
        SMSSDK.unregisterEventHandler(mEventHandler);
        if (mGetCodeTimeCount != null) {
            // The countdown is shared and keeps running, so its listener is replaced rather than
            // left pointing at this activity's label.
            mGetCodeTimeCount.setListener(sEmptyCountListener);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            // getBoolean returns false for a missing key, so a launch without "ResetPWDModel"
            // opens registration mode.
            Intent intent = this.getIntent();
            if (intent!=null) {
                Bundle bundle = intent.getExtras();
                mIsResetPWDModel = bundle.getBoolean("ResetPWDModel");
            }
        }


        {
            // Built before the views but fires only after a code request, by which time
            // mRegisteredTextView exists.
            mEventHandler = new EventHandler() {
                public void afterEvent(int event, int result, Object data) {
                    // -1: 完成, 0: 出错
                    if (result == -1) {
                        switch (event) {
                            case 2: {
                                boolean smart = (boolean) data;
                            }
                            break;
                            case 9: {
                                TokenVerifyResult tokenVerify = (TokenVerifyResult) data;
                            }
                            break;
                        }
                    }
                    else if (result == 0) {
                        // On error, data is treated as a Throwable whose message is a JSON object;
                        // its "description" field becomes the shown text. A message that is not
                        // valid JSON falls back to the fixed failure text.
                        String errMsg = "";
                        try {
                            Throwable throwable = (Throwable) data;
                            JSONObject object = new JSONObject(throwable.getMessage());
                            errMsg = object.getString("description");
                        }
                        catch (JSONException exception) {
                            exception.printStackTrace();

                            errMsg = "验证码获取失败";
                        }
                        final String finalErrMsg = errMsg;
                        // The message shows at 100 ms and the label returns at 2000 ms, so the
                        // error stays for about 1.9 s.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            public void run() {
                                mRegisteredTextView.setMsg(finalErrMsg, false);
                                makeConstraint();
                            }
                        }, 100);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            public void run() {
                                // The restored label depends on mode, matching the label set in
                                // onCreate.
                                if (mIsResetPWDModel) {
                                    mRegisteredTextView.setMsg("重置密码", false);
                                }
                                else {
                                    mRegisteredTextView.setMsg("注册", false);
                                }
                                makeConstraint();
                            }
                        }, 2000);
                    }
                    else {
                        ((Throwable) data).printStackTrace();

                        // Any result other than -1 or 0 is handled as a failure with the fixed
                        // failure text, on the same 100 ms / 2000 ms timing.
                        AllSmallTool.postOnMainThread(new Runnable() {
                            public void run() {
                                mRegisteredTextView.setMsg("验证码获取失败", false);
                                makeConstraint();
                            }
                        }, 100);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            public void run() {
                                if (mIsResetPWDModel) {
                                    mRegisteredTextView.setMsg("重置密码", false);
                                }
                                else {
                                    mRegisteredTextView.setMsg("注册", false);
                                }
                                makeConstraint();
                            }
                        }, 2000);
                    }
                }
            };

            //提交隐私协议授权结果
            MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
                // Both callbacks only log under tag "FP"; the result has no effect on the screen.
                @Override
                public void onComplete(Void data) {
                    Log.v("FP", "onComplete");
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.v("FP", "throwable");
                }
            });

            // Registration happens after the handler is fully built; onDestroy unregisters the
            // same instance.
            SMSSDK.registerEventHandler(mEventHandler);
        }


        // Every view gets an R.id before layout, because ConstraintSet addresses views by id.
        mConstraintLayout = new ConstraintLayout(this);

        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        mBackgroundView.setId(R.id.RegisteredActivity_BackgroundView);
        mConstraintLayout.addView(mBackgroundView);

        //ActionBar
        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(R.id.RegisteredActivity_NavigationBar);
        mConstraintLayout.addView(mNavigationBar);

        mBackImageView = new ImageView(this);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(R.id.RegisteredActivity_BackImageView);
        // The icon loads asynchronously through AllSmallTool, so it may appear after the screen is
        // first drawn.
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.back, mBackImageView);
        mConstraintLayout.addView(mBackImageView);

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(R.id.RegisteredActivity_TitleTextView);
        // Depends on mIsResetPWDModel, which is why the intent block runs before any view is
        // built.
        if (mIsResetPWDModel) {
            mTitleTextView.setText("重置密码");
        }
        else {
            mTitleTextView.setText("注册");
        }
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        // ScrollView allows one direct child, so the form goes into mScrollConstraintLayout, not
        // into the scroll view itself.
        mScrollView = new ScrollView(this);
        mScrollView.setId(R.id.RegisteredActivity_ScrollView);
        mConstraintLayout.addView(mScrollView);

        mScrollConstraintLayout = new ConstraintLayout(this);
        mScrollView.addView(mScrollConstraintLayout);

        mPhoneCell = new RegisteredCellView(this);
        mPhoneCell.setId(R.id.RegisteredActivity_PhoneCell);
        mPhoneCell.mLeftTextView.setText("手机号");
        // The number input type limits the keyboard but not the length; the 11-digit and
        // digit-only checks run on submit.
        mPhoneCell.mInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mScrollConstraintLayout.addView(mPhoneCell);

        mPwdCell = new RegisteredCellView(this);
        mPwdCell.setId(R.id.RegisteredActivity_PwdCell);
        mPwdCell.mLeftTextView.setText("设置密码");
        // The password is masked by a transformation method, so its input type stays the default
        // text type.
        mPwdCell.mInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mScrollConstraintLayout.addView(mPwdCell);

        mPhoneVerificationCodeCell = new RegisteredCellView(this);
        mPhoneVerificationCodeCell.setId(R.id.RegisteredActivity_PhoneVerificationCodeCell);
        mPhoneVerificationCodeCell.mLeftTextView.setText("手机验证码");
        mPhoneVerificationCodeCell.mInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mScrollConstraintLayout.addView(mPhoneVerificationCodeCell);

        // The listener maps the remaining count to the label: 60 shows "60秒", and any count of 1
        // or less shows "获取验证码" again.
        mGetCodeTimeCount = MainApplication.mApplication.getGetCodeTimeCount();
        mGetCodeTimeCount.setListener(new GetCodeTimeCount.CurrentCountChangedListener() {
            @Override
            public void currentCount(long countTime) {
                if (countTime<=1) {
                    mGetCodeTextView.setText("获取验证码");
                }
                else {
                    mGetCodeTextView.setText(countTime+"秒");
                }
            }
        });

        mGetCodeTextView = new TextView(this);
        mGetCodeTextView.setId(R.id.RegisteredActivity_GetCodeTextView);
        // The first label matches the shared timer, so a screen opened mid-countdown shows the
        // seconds left at once.
        if (mGetCodeTimeCount.isFinish()) {
            mGetCodeTextView.setText("获取验证码");
        }
        else {
            mGetCodeTextView.setText(mGetCodeTimeCount.getCurrentCount()+"秒");
        }
        mGetCodeTextView.setTextColor(Color.LTGRAY);
        mGetCodeTextView.setTextSize(14);
        mGetCodeTextView.setGravity(Gravity.CENTER);
        mGetCodeTextView.getPaint().setFakeBoldText(false);
        mScrollConstraintLayout.addView(mGetCodeTextView);
        mGetCodeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final String phone = mPhoneCell.mInputEditText.getText().toString();
                // An empty phone shows a prompt on the main button for 2000 ms and sends nothing;
                // the countdown is not started.
                if (phone==null||phone.length()==0) {
                    mRegisteredTextView.setMsg("请输入手机号", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResetPWDModel) {
                                mRegisteredTextView.setMsg("重置密码", false);
                            }
                            else {
                                mRegisteredTextView.setMsg("注册", false);
                            }
                            makeConstraint();
                        }
                    }, 2000);

                    return;
                }

                // While the countdown runs, taps do nothing, which limits requests to one per
                // countdown.
                if (!mGetCodeTimeCount.isFinish()) {
                    return;
                }

                // The countdown starts before the permission check, so it runs while a permission
                // dialog is open.
                mGetCodeTimeCount.start();

                int phoneStatePermiss       = checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                int sendSmsPermiss          = checkSelfPermission(Manifest.permission.RECEIVE_SMS);
                int writeExternalPermiss    = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

                // Bitmask of missing permissions: bit 0 phone state, bit 1 SMS receive, bit 2
                // external storage. Missing phone state and storage gives 0b101 = 5. The value is
                // passed as the request code, so it ranges 1 to 7 when a request is made.
                int needPermiss = 0;
                List<String> permissList = new ArrayList<>();
                if (phoneStatePermiss != PackageManager.PERMISSION_GRANTED) {
                    needPermiss |= 0b00000001;
                    permissList.add(Manifest.permission.READ_PHONE_STATE);
                }
                if (sendSmsPermiss != PackageManager.PERMISSION_GRANTED) {
                    needPermiss |= 0b00000010;
                    permissList.add(Manifest.permission.RECEIVE_SMS);
                }
                if (writeExternalPermiss != PackageManager.PERMISSION_GRANTED) {
                    needPermiss |= 0b00000100;
                    permissList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }

                if (needPermiss>0) {
                    // toArray fills this array, sized to the list, in the order the checks added
                    // entries.
                    String[] permissArray = new String[permissList.size()];
                    requestPermission(RegisteredActivity.this, permissList.toArray(permissArray), needPermiss, new OnRequestPermissionsResultListener() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                            // Sent when the permission result arrives, with country code "86" and
                            // the phone captured at click time.
                            SMSSDK.getVerificationCode("86", phone);
                        }
                    });
                }
                else {
                    // With nothing missing, the request goes out at once.
                    SMSSDK.getVerificationCode("86", phone);
                }
            }
        });

        mRegisteredTextView = new RoundBackgroundAnimationTextView(this);
        mRegisteredTextView.setId(R.id.RegisteredActivity_RegisteredTextView);
        mScrollConstraintLayout.addView(mRegisteredTextView);
        // The first label follows the mode; every later revert picks between the same two texts.
        if (mIsResetPWDModel) {
            mRegisteredTextView.setMsg("重置密码", false);
        }
        else {
            mRegisteredTextView.setMsg("注册", false);
        }
        mRegisteredTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the keyboard before any checks, so the status text on the button is not
                // hidden under it.
                hideKeyboard();

                final String phone = mPhoneCell.mInputEditText.getText().toString();
                // Checks run in a fixed order and the first failure wins: phone empty, phone
                // length, phone digits, password empty, too short, too long, code empty, then
                // agreement in registration mode. Each failure shows its text, sets the label back
                // after 2000 ms and returns.
                if (phone==null||phone.length()==0) {
                    mRegisteredTextView.setMsg("请输入手机号", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResetPWDModel) {
                                mRegisteredTextView.setMsg("重置密码", false);
                            }
                            else {
                                mRegisteredTextView.setMsg("注册", false);
                            }
                            makeConstraint();
                        }
                    }, 2000);

                    return;
                }
                // Length is checked before format, so "138-0013-80" (11 chars) passes here and
                // fails the digit check, while "1380013800" (10 chars) fails here.
                if (phone.length()!=11) {
                    mRegisteredTextView.setMsg("手机号应该为11位", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResetPWDModel) {
                                mRegisteredTextView.setMsg("重置密码", false);
                            }
                            else {
                                mRegisteredTextView.setMsg("注册", false);
                            }
                            makeConstraint();
                        }
                    }, 2000);

                    return;
                }
                if (!isNumeric(phone)) {
                    mRegisteredTextView.setMsg("手机号格式错误", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResetPWDModel) {
                                mRegisteredTextView.setMsg("重置密码", false);
                            }
                            else {
                                mRegisteredTextView.setMsg("注册", false);
                            }
                            makeConstraint();
                        }
                    }, 2000);

                    return;
                }

                final String pwd = mPwdCell.mInputEditText.getText().toString();
                if (pwd==null||pwd.length()==0) {
                    mRegisteredTextView.setMsg("请输入密码", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResetPWDModel) {
                                mRegisteredTextView.setMsg("重置密码", false);
                            }
                            else {
                                mRegisteredTextView.setMsg("注册", false);
                            }
                            makeConstraint();
                        }
                    }, 2000);

                    return;
                }
                // Together with the next check this keeps the password to 4–10 characters: "abc"
                // fails here, "abcdefghijk" (11) fails below.
                if (pwd.length()<4) {
                    mRegisteredTextView.setMsg("密码不能小于4位", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResetPWDModel) {
                                mRegisteredTextView.setMsg("重置密码", false);
                            }
                            else {
                                mRegisteredTextView.setMsg("注册", false);
                            }
                            makeConstraint();
                        }
                    }, 2000);
                    return;
                }
                if (pwd.length()>10) {
                    mRegisteredTextView.setMsg("密码不能超过10位", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResetPWDModel) {
                                mRegisteredTextView.setMsg("重置密码", false);
                            }
                            else {
                                mRegisteredTextView.setMsg("注册", false);
                            }
                            makeConstraint();
                        }
                    }, 2000);
                    return;
                }

                final String code = mPhoneVerificationCodeCell.mInputEditText.getText().toString();
                // The code is only checked for being non-empty; its format is not checked here.
                if (code==null||code.length()==0) {
                    mRegisteredTextView.setMsg("请输入验证码", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsResetPWDModel) {
                                mRegisteredTextView.setMsg("重置密码", false);
                            }
                            else {
                                mRegisteredTextView.setMsg("注册", false);
                            }
                            makeConstraint();
                        }
                    }, 2000);

                    return;
                }

                // Reset mode skips the agreement check, since that row is hidden in this mode.
                if (mIsResetPWDModel) {
                    mRegisteredTextView.setMsg("密码重置中", true);
                }
                else {
                    // Registration is refused until the user has ticked agreement, which updates
                    // mAgree through the checkbox images or the layout tap.
                    if (!mAgree) {
                        mRegisteredTextView.setMsg("需先同意《用户条例》与《隐私政策》", false);
                        makeConstraint();
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mIsResetPWDModel) {
                                    mRegisteredTextView.setMsg("重置密码", false);
                                }
                                else {
                                    mRegisteredTextView.setMsg("注册", false);
                                }
                                makeConstraint();
                            }
                        }, 2000);
                        return;
                    }

                    mRegisteredTextView.setMsg("正在注册中", true);
                }
                // Re-runs layout, because the button's width comes from getMinWidth, which can
                // change with its text.
                makeConstraint();

                // The backend call runs on a new thread; every UI change from it goes through
                // AllSmallTool.postOnMainThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String resultMsg = "";
                            if (mIsResetPWDModel) {
                                resultMsg = XXX.resetPWD(phone, pwd, code);
                            }
                            else {
                                resultMsg = XXX.registered(phone, pwd, code);
                            }

                            // The response must be JSON with "errorNo" and "errorMsg"; a missing
                            // key or non-JSON text throws and lands in the catch below as "未知错误".
                            JSONObject jsonObject = new JSONObject(resultMsg);
                            final int errorNo = jsonObject.getInt("errorNo");
                            final String errorMsg = jsonObject.getString("errorMsg");
                            // errorNo 0 means success. In reset mode XXX.login then runs with the
                            // same phone and password on this worker thread before success is
                            // shown.
                            if (errorNo==0) {
                                if (mIsResetPWDModel) {
                                    //重置成功后立马登录一下
                                    XXX.login(phone, pwd);
                                }

                                AllSmallTool.postOnMainThread(new Runnable() {
                                    public void run() {
                                        if (mIsResetPWDModel) {
                                            mRegisteredTextView.setMsg("重置成功", false);
                                        }
                                        else {
                                            mRegisteredTextView.setMsg("注册成功", false);
                                        }
                                        makeConstraint();

                                        // finish waits 2000 ms so the success text is seen before
                                        // the screen closes.
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 2000);
                                    }
                                }, 100);
                            }
                            else if (errorMsg!=null&&errorMsg.length()>0) {
                                // A non-zero errorNo with a non-empty errorMsg shows the server's
                                // text; an empty one falls to the generic message below.
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    public void run() {
                                        mRegisteredTextView.setMsg(errorMsg, false);
                                        makeConstraint();
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mIsResetPWDModel) {
                                                    mRegisteredTextView.setMsg("重置密码", false);
                                                }
                                                else {
                                                    mRegisteredTextView.setMsg("注册", false);
                                                }
                                                makeConstraint();
                                            }
                                        }, 2000);
                                    }
                                }, 100);
                            }
                            else {
                                AllSmallTool.postOnMainThread(new Runnable() {
                                    public void run() {
                                        mRegisteredTextView.setMsg("未知错误", false);
                                        makeConstraint();
                                        AllSmallTool.postOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (mIsResetPWDModel) {
                                                    mRegisteredTextView.setMsg("重置密码", false);
                                                }
                                                else {
                                                    mRegisteredTextView.setMsg("注册", false);
                                                }
                                                makeConstraint();
                                            }
                                        }, 2000);
                                    }
                                }, 100);
                            }
                        }
                        catch (Exception e) {
                            // Catches any exception from the backend calls or JSON parsing, so the
                            // label always leaves its in-progress state.
                            e.printStackTrace();

                            AllSmallTool.postOnMainThread(new Runnable() {
                                public void run() {
                                    mRegisteredTextView.setMsg("未知错误", false);
                                    makeConstraint();
                                    AllSmallTool.postOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mIsResetPWDModel) {
                                                mRegisteredTextView.setMsg("重置密码", false);
                                            }
                                            else {
                                                mRegisteredTextView.setMsg("注册", false);
                                            }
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

        // Unchecked image; its click flips mAgree and makeConstraint swaps which image shows.
        mCheckBoxView = new ImageView(this);
        mCheckBoxView.setScaleType(ImageView.ScaleType.FIT_XY);
        mCheckBoxView.setId(R.id.RegisteredActivity_CheckBoxView);
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.checkbox_white, mCheckBoxView);
        mScrollConstraintLayout.addView(mCheckBoxView);
        mCheckBoxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAgree = !mAgree;
                makeConstraint();
            }
        });

        // Checked image placed on the unchecked one; either image flips the same flag.
        mSelctCheckBoxView = new ImageView(this);
        mSelctCheckBoxView.setScaleType(ImageView.ScaleType.FIT_XY);
        mSelctCheckBoxView.setId(R.id.RegisteredActivity_SelctCheckBoxView);
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.select_checkbox_white, mSelctCheckBoxView);
        mScrollConstraintLayout.addView(mSelctCheckBoxView);
        mSelctCheckBoxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAgree = !mAgree;
                makeConstraint();
            }
        });

        mDescriptionTextView = new TextView(this);
        mDescriptionTextView.setId(R.id.RegisteredActivity_DescriptionTextView);
        // This text has no click listener of its own, so taps on it reach the scroll layout's
        // listener and toggle agreement.
        mDescriptionTextView.setText("已阅读并同意下面的《用户条例》与《隐私政策》");
        mDescriptionTextView.setTextColor(0xff777777);
        mDescriptionTextView.setTextSize(12);
        mDescriptionTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mDescriptionTextView);

        // In reset mode this still flips mAgree, but the checkbox images stay hidden and submit
        // ignores the flag there.
        mScrollConstraintLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAgree = !mAgree;
                makeConstraint();
            }
        });

        // Right-aligned so the text sits against the divider; a tap opens TermsOfUseActivity.
        mTermsOfUseTextView = new TextView(this);
        mTermsOfUseTextView.setId(R.id.RegisteredActivity_TermsOfUseTextView);
        mTermsOfUseTextView.setText("用户条例");
        mTermsOfUseTextView.setTextColor(0xff777777);
        mTermsOfUseTextView.setTextSize(12);
        mTermsOfUseTextView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mTermsOfUseTextView);
        mTermsOfUseTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RegisteredActivity.this, TermsOfUseActivity.class);
                RegisteredActivity.this.startActivity(intent);
            }
        });

        // 1 dp divider; the terms and privacy labels are anchored to its left and right sides,
        // which centers the pair.
        mSplitLineView = new View(this);
        mSplitLineView.setId(R.id.RegisteredActivity_SplitLineView);
        mSplitLineView.setBackgroundColor(0xff777777);
        mScrollConstraintLayout.addView(mSplitLineView);

        // Left-aligned so the text starts at the divider; a tap opens PrivacyPolicyActivity.
        mPrivacyPolicyTextView = new TextView(this);
        mPrivacyPolicyTextView.setId(R.id.RegisteredActivity_PrivacyPolicyTextView);
        mPrivacyPolicyTextView.setText("隐私政策");
        mPrivacyPolicyTextView.setTextColor(0xff777777);
        mPrivacyPolicyTextView.setTextSize(12);
        mPrivacyPolicyTextView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mPrivacyPolicyTextView);
        mPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RegisteredActivity.this, PrivacyPolicyActivity.class);
                RegisteredActivity.this.startActivity(intent);
            }
        });


        // Measures each label's text width plus 2 dp and keeps the largest. If labels measure 60,
        // 90 and 110 px, all three rows get 110 px plus 2 dp.
        int maxLeftTextWidth = 0;
        {
            int width = (int) (mPhoneCell.mLeftTextView.getPaint().measureText(mPhoneCell.mLeftTextView.getText().toString())+ConstraintTool.dpToPx(2, RegisteredActivity.this));
            if (width>maxLeftTextWidth) {
                maxLeftTextWidth = width;
            }
            if (maxLeftTextWidth<=0) {
                maxLeftTextWidth = 0;
            }
        }
        {
            int width = (int) (mPwdCell.mLeftTextView.getPaint().measureText(mPwdCell.mLeftTextView.getText().toString())+ConstraintTool.dpToPx(2, RegisteredActivity.this));
            if (width>maxLeftTextWidth) {
                maxLeftTextWidth = width;
            }
        }
        {
            int width = (int) (mPhoneVerificationCodeCell.mLeftTextView.getPaint().measureText(mPhoneVerificationCodeCell.mLeftTextView.getText().toString())+ConstraintTool.dpToPx(2, RegisteredActivity.this));
            if (width>maxLeftTextWidth) {
                maxLeftTextWidth = width;
            }
        }
        // A shared width puts all three inputs at the same left edge.
        mPhoneCell.setLeftWidth(maxLeftTextWidth);
        mPwdCell.setLeftWidth(maxLeftTextWidth);
        mPhoneVerificationCodeCell.setLeftWidth(maxLeftTextWidth);


        // The layout draws under the status bar, which is made transparent; makeConstraint offsets
        // the toolbar by the status bar height to match.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Constraints apply before setContentView, since they need only the views already added to
        // the layouts.
        makeConstraint();
        setContentView(mConstraintLayout);
    }

    /**
     * Builds new ConstraintSets each call and applies one to the root and one to the scroll
     * layout, then sets visibility from mode and mAgree. It runs after every status text change
     * and every agreement toggle.
     */
    private void makeConstraint() {
        {
            ConstraintSet constraintSet = new ConstraintSet();
            // Background fills the whole root layout.
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));

            //ActionBar
            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(0, this));
            // Top margin equals the status bar height because the window is laid out fullscreen.
            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(0, this));
            constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, this));

            // Back icon is 40×40 dp, 10 dp from the left edge, aligned to the bottom of the 45 dp
            // toolbar.
            constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
            constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));
            constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(0, this));
            constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));

            // Title spans the full toolbar width; its gravity centers the text.
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

            constraintSet.connect(mScrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mScrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            // Scroll view fills the space from the toolbar's bottom to the screen's bottom.
            constraintSet.connect(mScrollView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            constraintSet.applyTo(mConstraintLayout);
        }

        {
            ConstraintSet scrollConstraintSet = new ConstraintSet();

            scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainHeight(mPhoneCell.getId(), ConstraintTool.dpToPx(40, this));

            scrollConstraintSet.connect(mPwdCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPwdCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPwdCell.getId(), ConstraintSet.TOP, mPhoneCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainHeight(mPwdCell.getId(), ConstraintTool.dpToPx(40, this));

            scrollConstraintSet.connect(mPhoneVerificationCodeCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            // The code row's right side ends 15 dp before the get-code label, so both share one
            // line.
            scrollConstraintSet.connect(mPhoneVerificationCodeCell.getId(), ConstraintSet.RIGHT, mGetCodeTextView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPhoneVerificationCodeCell.getId(), ConstraintSet.TOP, mPwdCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainHeight(mPhoneVerificationCodeCell.getId(), ConstraintTool.dpToPx(40, this));

            // Width is sized for the idle label plus 2 dp and stays fixed while the countdown text
            // changes.
            int phoneCodeTextWidth = (int) (mGetCodeTextView.getPaint().measureText("获取验证码")+ConstraintTool.dpToPx(2, this));
            scrollConstraintSet.connect(mGetCodeTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainWidth(mGetCodeTextView.getId(), phoneCodeTextWidth);
            // Same top anchor and height as the code row, so the label lines up with it.
            scrollConstraintSet.connect(mGetCodeTextView.getId(), ConstraintSet.TOP, mPwdCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainHeight(mGetCodeTextView.getId(), ConstraintTool.dpToPx(40, this));

            scrollConstraintSet.centerHorizontally(mRegisteredTextView.getId(), ConstraintSet.PARENT_ID);
            {
                // Width is minWidth + 40 dp, clamped between half the window and window minus 30
                // dp. With a 1080 px window at 3× density, minWidth 300 gives 420, raised to 540;
                // minWidth 1000 gives 1120, lowered to 990.
                int minWidth = mRegisteredTextView.getMinWidth();
                int useWidth = minWidth+ConstraintTool.dpToPx(40, this);
                if (useWidth<ConstraintTool.getWindowWidth(this)/2) {
                    useWidth = ConstraintTool.getWindowWidth(this)/2;
                }
                else if (useWidth>ConstraintTool.getWindowWidth(this)-ConstraintTool.dpToPx(30, this)) {
                    useWidth = ConstraintTool.getWindowWidth(this)-ConstraintTool.dpToPx(30, this);
                }
                scrollConstraintSet.constrainWidth(mRegisteredTextView.getId(), useWidth);
            }
            scrollConstraintSet.connect(mRegisteredTextView.getId(), ConstraintSet.TOP, mGetCodeTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, this));
            scrollConstraintSet.constrainHeight(mRegisteredTextView.getId(), ConstraintTool.dpToPx(35, this));

            // Description width is its text width plus 5 dp; both checkbox images are 12.5 dp
            // squares at its left edge, centered on its height.
            int descriptionTextWidth = (int) (mDescriptionTextView.getPaint().measureText(mDescriptionTextView.getText().toString())+ConstraintTool.dpToPx(5, this));
            scrollConstraintSet.connect(mSelctCheckBoxView.getId(), ConstraintSet.RIGHT, mDescriptionTextView.getId(), ConstraintSet.LEFT, 0);
            scrollConstraintSet.centerVertically(mSelctCheckBoxView.getId(), mDescriptionTextView.getId());
            scrollConstraintSet.constrainWidth(mSelctCheckBoxView.getId(), ConstraintTool.dpToPx(12.5f, this));
            scrollConstraintSet.constrainHeight(mSelctCheckBoxView.getId(), ConstraintTool.dpToPx(12.5f, this));

            scrollConstraintSet.connect(mCheckBoxView.getId(), ConstraintSet.RIGHT, mDescriptionTextView.getId(), ConstraintSet.LEFT, 0);
            scrollConstraintSet.centerVertically(mCheckBoxView.getId(), mDescriptionTextView.getId());
            scrollConstraintSet.constrainWidth(mCheckBoxView.getId(), ConstraintTool.dpToPx(12.5f, this));
            scrollConstraintSet.constrainHeight(mCheckBoxView.getId(), ConstraintTool.dpToPx(12.5f, this));

            scrollConstraintSet.centerHorizontally(mDescriptionTextView.getId(), ConstraintSet.PARENT_ID);
            scrollConstraintSet.constrainWidth(mDescriptionTextView.getId(), descriptionTextWidth);
            // Agreement row sits 50 dp below the button; the links sit 25 dp below it.
            scrollConstraintSet.connect(mDescriptionTextView.getId(), ConstraintSet.TOP, mRegisteredTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(50, this));
            scrollConstraintSet.constrainHeight(mDescriptionTextView.getId(), ConstraintTool.dpToPx(50, this));

            // Divider is centered horizontally and vertically on the terms label, so it sits
            // between the two links.
            scrollConstraintSet.centerHorizontally(mSplitLineView.getId(), ConstraintSet.PARENT_ID);
            scrollConstraintSet.constrainWidth(mSplitLineView.getId(), ConstraintTool.dpToPx(1, this));
            scrollConstraintSet.centerVertically(mSplitLineView.getId(), mTermsOfUseTextView.getId());
            scrollConstraintSet.constrainHeight(mSplitLineView.getId(), ConstraintTool.dpToPx(15, this));

            scrollConstraintSet.connect(mTermsOfUseTextView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
            scrollConstraintSet.connect(mTermsOfUseTextView.getId(), ConstraintSet.RIGHT, mSplitLineView.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(5, this));
            scrollConstraintSet.connect(mTermsOfUseTextView.getId(), ConstraintSet.TOP, mDescriptionTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, this));
            scrollConstraintSet.constrainHeight(mTermsOfUseTextView.getId(), ConstraintTool.dpToPx(40, this));

            scrollConstraintSet.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.LEFT, mSplitLineView.getId(), ConstraintSet.RIGHT, ConstraintTool.dpToPx(5, this));
            scrollConstraintSet.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(10, this));
            scrollConstraintSet.connect(mPrivacyPolicyTextView.getId(), ConstraintSet.TOP, mDescriptionTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, this));
            scrollConstraintSet.constrainHeight(mPrivacyPolicyTextView.getId(), ConstraintTool.dpToPx(40, this));

            scrollConstraintSet.applyTo(mScrollConstraintLayout);
        }

        // Reset mode hides both checkbox images and the description but leaves the links;
        // registration mode shows the description and only the image that matches mAgree.
        if (mIsResetPWDModel) {
            mSelctCheckBoxView.setVisibility(View.INVISIBLE);
            mCheckBoxView.setVisibility(View.INVISIBLE);
            mDescriptionTextView.setVisibility(View.INVISIBLE);
        }
        else {
            mDescriptionTextView.setVisibility(View.VISIBLE);
            if (mAgree) {
                mSelctCheckBoxView.setVisibility(View.VISIBLE);
                mCheckBoxView.setVisibility(View.INVISIBLE);
            }
            else {
                mSelctCheckBoxView.setVisibility(View.INVISIBLE);
                mCheckBoxView.setVisibility(View.VISIBLE);
            }
        }
    }

}
