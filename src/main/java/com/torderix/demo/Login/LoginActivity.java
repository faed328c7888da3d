/*
 * Builds the login screen in code. An outer ConstraintLayout holds a background, a toolbar and a
 * ScrollView, and the ScrollView's inner ConstraintLayout holds the form. makeConstraint positions
 * both layouts and is called again after every button message or agreement change. Phone login
 * checks the fields on the main thread, then calls XXX.login on a new thread. WeChat login sends a
 * SendAuth request, and onResume picks up the stored answer before calling XXX.weChatLogin on a
 * new thread. Both replies go through loginResult, which parses errorNo and errorMsg, clears
 * mLogining, and posts feedback to the button on the main thread.
 */
package com.torderix.demo.Login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torderix.demo.AllSmallTool;
import com.torderix.demo.ConstraintTool;
import com.torderix.demo.Foundation.RoundBackgroundAnimationTextView;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.MainApplication;
import com.torderix.demo.PrivacyPolicy.PrivacyPolicyActivity;
import com.torderix.demo.R;
import com.torderix.demo.Registered.RegisteredActivity;
import com.torderix.demo.Registered.RegisteredCellView;
import com.torderix.demo.TermsOfUse.TermsOfUseActivity;

import org.json.JSONObject;

/**
 * Login screen: phone + password, or WeChat (a SendAuth request; WXEntryActivity stores the result
 * in MainApplication and this screen reads it in onResume). Links to register and to reset the
 * password (RegisteredActivity), and the agreement to the terms and the privacy policy. Closes
 * itself after a successful login; callers reread XXX.isLogin().
 */
public class LoginActivity extends AppCompatActivity {

    private ConstraintLayout mConstraintLayout;
    private View mBackgroundView;
    private Toolbar mNavigationBar;

    private ImageView mBackImageView;
    private TextView mTitleTextView;

    public ScrollView mScrollView = null;
    /**
     * Inner layout holding every form view. Its constraints come from the second block of
     * makeConstraint.
     */
    public ConstraintLayout mScrollConstraintLayout = null;

    private RegisteredCellView mPhoneCell;
    private RegisteredCellView mPwdCell;

    private RoundBackgroundAnimationTextView mLoginTextView;
    private TextView mRegisteredTextView;
    private TextView mForgetPwdTextView;
    private RoundBackgroundAnimationTextView mWeChatLoginTextView;

    /**
     * Two check-box images placed at the same spot. makeConstraint shows exactly one of them
     * according to mAgree, and tapping either one flips it.
     */
    private ImageView mSelctCheckBoxView;
    private ImageView mCheckBoxView;

    private TextView mDescriptionTextView;
    private TextView mTermsOfUseTextView;
    private View mSplitLineView;
    private TextView mPrivacyPolicyTextView;

    /**
     * Both login buttons refuse to start until this is true. The two check boxes and the
     * description text toggle it.
     */
    private boolean mAgree = false;
    /**
     * Set to true just before a request thread starts and set back to false by loginResult. While
     * it is true, both login buttons return early.
     */
    private boolean mLogining = false;

    /**
     * Created and registered in onCreate. It is used to check that WeChat is installed and to send
     * the auth request.
     */
    private IWXAPI mWXApi;

    /**
     * hideSoftInputFromWindow only needs the view's window token, so any view attached to this
     * window works.
     */
    protected void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    protected void hideKeyboard() {
        // Called for both input fields, so the keyboard closes whichever one holds focus.
        hideKeyboard(mPhoneCell.mInputEditText);
        hideKeyboard(mPwdCell.mInputEditText);
    }

    /** Shows msg on the button for 2 seconds, then its own title again. */
    private void showMsg(final RoundBackgroundAnimationTextView button, String msg, final String title) {
        // Both steps are posted to the main thread, so this method may also be called from the
        // worker thread in loginResult. Each step calls makeConstraint again, because buttonWidth
        // depends on the button's current text. For example, a long error widens the button, and
        // restoring the title shrinks it back.
        AllSmallTool.postOnMainThread(new Runnable() {
            public void run() {
                button.setMsg(msg, false);
                makeConstraint();
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setMsg(title, false);
                        makeConstraint();
                    }
                }, 2000);
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // WXEntryActivity has stored the answer of WeChat to the SendAuth request sent below.
        MainApplication application = MainApplication.mApplication;
        // The flag is cleared and the code nulled before use. A later onResume, such as after
        // coming back from the terms screen, then finds nothing and does not log in again with the
        // same code.
        if (application.mIsWeChatLoging) {
            application.mIsWeChatLoging = false;
            final int errCode = application.mWeChatLoginErrCode;
            final String code = application.mWeChatLoginCode;
            application.mWeChatLoginCode = null;
            // Only ERR_OK together with a non-null code starts the server login. A user cancel
            // gets its own message, and every other error code shows the generic failure, each for
            // 2 seconds.
            if (errCode == BaseResp.ErrCode.ERR_OK && code != null) {
                weChatLogin(code);
            } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                showMsg(mWeChatLoginTextView, "已取消微信登录", "微信登录");
            } else {
                showMsg(mWeChatLoginTextView, "微信登录失败", "微信登录");
            }
        }
    }

    private void weChatLogin(final String code) {
        // Set on the main thread before the thread starts, so another tap on either button is
        // ignored until loginResult runs.
        mLogining = true;
        mWeChatLoginTextView.setMsg("正在登录中", true);
        makeConstraint();
        // The network call runs on a new thread. Its reply comes back to the main thread through
        // the posts inside loginResult.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loginResult(mWeChatLoginTextView, "微信登录", XXX.weChatLogin(code));
            }
        }).start();
    }

    /** Worker thread: shows the reply of a login call; on success closes the screen after 1 s. */
    private void loginResult(final RoundBackgroundAnimationTextView button, final String title, String reply) {
        String errorMsg;
        boolean success = false;
        try {
            // A null or non-JSON reply, or one without errorNo or errorMsg, throws and is shown as
            // 未知错误. For example, {"errorNo":0,"errorMsg":""} succeeds, {"errorNo":3,"errorMsg":""}
            // shows 未知错误, and {"errorNo":3,"errorMsg":"密码错误"} shows 密码错误.
            JSONObject jsonObject = new JSONObject(reply);
            int errorNo = jsonObject.getInt("errorNo");
            errorMsg = jsonObject.getString("errorMsg");
            if (errorNo == 0) {
                success = true;
            } else if (errorMsg == null || errorMsg.length() == 0) {
                errorMsg = "未知错误";
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMsg = "未知错误";
        }
        // Cleared before any feedback is posted, so the user can try again while the error text is
        // still on the button.
        mLogining = false;
        if (success) {
            // On success, the button shows 登录成功 after 100 ms and the screen finishes 1 s after
            // that. No message is restored, because the activity is gone.
            AllSmallTool.postOnMainThread(new Runnable() {
                public void run() {
                    button.setMsg("登录成功", false);
                    makeConstraint();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }, 100);
        } else {
            showMsg(button, errorMsg, title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WeChat API object is created without an app id, and the id is supplied by the
        // registerApp call that follows.
        mWXApi = WXAPIFactory.createWXAPI(this, null);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");

        // Outer layout and content view. makeConstraint places the background, toolbar and scroll
        // view on it.
        mConstraintLayout = new ConstraintLayout(this);

        mBackgroundView = new View(this);
        mBackgroundView.setBackgroundColor(Color.DKGRAY);
        mBackgroundView.setId(View.generateViewId());
        mConstraintLayout.addView(mBackgroundView);

        //ActionBar
        mNavigationBar = new Toolbar(this);
        mNavigationBar.setId(View.generateViewId());
        mConstraintLayout.addView(mNavigationBar);

        mBackImageView = new ImageView(this);
        mBackImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mBackImageView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.back, mBackImageView);
        mConstraintLayout.addView(mBackImageView);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mTitleTextView = new TextView(this);
        mTitleTextView.setId(View.generateViewId());
        mTitleTextView.setText("登录");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTextSize(15);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.getPaint().setFakeBoldText(true);
        mConstraintLayout.addView(mTitleTextView);

        mScrollView = new ScrollView(this);
        mScrollView.setId(View.generateViewId());
        mConstraintLayout.addView(mScrollView);

        mScrollConstraintLayout = new ConstraintLayout(this);
        // The ScrollView holds this single child, which all form views are added to rather than
        // the ScrollView itself.
        mScrollView.addView(mScrollConstraintLayout);

        mPhoneCell = new RegisteredCellView(this);
        mPhoneCell.setId(View.generateViewId());
        mPhoneCell.mLeftTextView.setText("手机号");
        // The number input type only chooses the keypad. The login handler still checks the length
        // and the numeric format before sending.
        mPhoneCell.mInputEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mScrollConstraintLayout.addView(mPhoneCell);

        mPwdCell = new RegisteredCellView(this);
        mPwdCell.setId(View.generateViewId());
        mPwdCell.mLeftTextView.setText("密码");
        // Masks the password characters while they are typed.
        mPwdCell.mInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mScrollConstraintLayout.addView(mPwdCell);

        mLoginTextView = new RoundBackgroundAnimationTextView(this);
        mLoginTextView.setId(View.generateViewId());
        mLoginTextView.setMsg("登录", false);
        mScrollConstraintLayout.addView(mLoginTextView);
        mLoginTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keyboard is hidden before the mLogining check, so it closes even when a
                // login is already running.
                hideKeyboard();
                if (mLogining) {
                    return;
                }

                // Checks run in a fixed order: empty phone, phone length 11, numeric phone, empty
                // password, password length 4 to 10, agreement. The first failing check shows its
                // message for 2 seconds and returns. For example, the 10-digit phone 1380013800
                // shows 手机号应该为11位.
                final String phone = mPhoneCell.mInputEditText.getText().toString();
                if (phone.length() == 0) {
                    showMsg(mLoginTextView, "请输入手机号", "登录");
                    return;
                }
                if (phone.length() != 11) {
                    showMsg(mLoginTextView, "手机号应该为11位", "登录");
                    return;
                }
                // Uses the same phone format check as RegisteredActivity.
                if (!RegisteredActivity.isNumeric(phone)) {
                    showMsg(mLoginTextView, "手机号格式错误", "登录");
                    return;
                }
                final String pwd = mPwdCell.mInputEditText.getText().toString();
                if (pwd.length() == 0) {
                    showMsg(mLoginTextView, "请输入密码", "登录");
                    return;
                }
                // Lengths 4 through 10 pass. For example, "abc" fails here and "abcdefghijk" (11
                // characters) fails at the next check.
                if (pwd.length() < 4) {
                    showMsg(mLoginTextView, "密码不能小于4位", "登录");
                    return;
                }
                if (pwd.length() > 10) {
                    showMsg(mLoginTextView, "密码不能超过10位", "登录");
                    return;
                }
                // Agreement is checked last, so input mistakes are reported first even when the
                // box is unticked.
                if (!mAgree) {
                    showMsg(mLoginTextView, "需先同意《用户条例》与《隐私政策》", "登录");
                    return;
                }

                // The flag and the 正在登录中 message are set before the thread starts. makeConstraint
                // resizes the button for the new text.
                mLogining = true;
                mLoginTextView.setMsg("正在登录中", true);
                makeConstraint();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loginResult(mLoginTextView, "登录", XXX.login(phone, pwd));
                    }
                }).start();
            }
        });

        mRegisteredTextView = new TextView(this);
        mRegisteredTextView.setId(View.generateViewId());
        mRegisteredTextView.setText("注册");
        mRegisteredTextView.setTextColor(Color.LTGRAY);
        mRegisteredTextView.setTextSize(14);
        mRegisteredTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mRegisteredTextView);
        mRegisteredTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisteredActivity.class);
                // Opens RegisteredActivity in register mode. The forgot-password link opens the
                // same screen with ResetPWDModel set to true.
                intent.putExtra("ResetPWDModel", false);
                LoginActivity.this.startActivity(intent);
            }
        });

        mForgetPwdTextView = new TextView(this);
        mForgetPwdTextView.setId(View.generateViewId());
        mForgetPwdTextView.setText("忘记密码");
        mForgetPwdTextView.setTextColor(Color.LTGRAY);
        mForgetPwdTextView.setTextSize(14);
        mForgetPwdTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mForgetPwdTextView);
        mForgetPwdTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisteredActivity.class);
                intent.putExtra("ResetPWDModel", true);
                LoginActivity.this.startActivity(intent);
            }
        });

        mWeChatLoginTextView = new RoundBackgroundAnimationTextView(this);
        mWeChatLoginTextView.setId(View.generateViewId());
        mWeChatLoginTextView.setMsg("微信登录", false);
        mScrollConstraintLayout.addView(mWeChatLoginTextView);
        mWeChatLoginTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the phone button, this one checks agreement before anything else and does
                // not hide the keyboard.
                if (mLogining) {
                    return;
                }
                if (!mAgree) {
                    showMsg(mWeChatLoginTextView, "需先同意《用户条例》与《隐私政策》", "微信登录");
                    return;
                }
                // Checked before building the request, so a device without WeChat gets an
                // immediate message instead of a failed send.
                if (!mWXApi.isWXAppInstalled()) {
                    showMsg(mWeChatLoginTextView, "未安装微信", "微信登录");
                    return;
                }
                // WXEntryActivity receives the answer and stores it; onResume reads it.
                MainApplication.mApplication.mIsWeChatLoging = false;
                // The scope and state travel with the request to WeChat. The answer does not
                // return here; it arrives through WXEntryActivity and is read in onResume.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";
                // A false return means the request was not sent, so the failure is shown at once.
                if (!mWXApi.sendReq(req)) {
                    showMsg(mWeChatLoginTextView, "微信登录失败", "微信登录");
                }
            }
        });

        mCheckBoxView = new ImageView(this);
        mCheckBoxView.setScaleType(ImageView.ScaleType.FIT_XY);
        mCheckBoxView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.checkbox_white, mCheckBoxView);
        mScrollConstraintLayout.addView(mCheckBoxView);
        // Tapping this unticked box or the ticked one flips mAgree. makeConstraint then swaps
        // which of the two boxes is visible.
        mCheckBoxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAgree = !mAgree;
                makeConstraint();
            }
        });

        mSelctCheckBoxView = new ImageView(this);
        mSelctCheckBoxView.setScaleType(ImageView.ScaleType.FIT_XY);
        mSelctCheckBoxView.setId(View.generateViewId());
        AllSmallTool.asyncSetImageBitmap(this.getResources(), R.mipmap.select_checkbox_white, mSelctCheckBoxView);
        mScrollConstraintLayout.addView(mSelctCheckBoxView);
        mSelctCheckBoxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAgree = !mAgree;
                makeConstraint();
            }
        });

        mDescriptionTextView = new TextView(this);
        mDescriptionTextView.setId(View.generateViewId());
        mDescriptionTextView.setText("已阅读并同意下面的《用户条例》与《隐私政策》");
        mDescriptionTextView.setTextColor(0xff777777);
        mDescriptionTextView.setTextSize(12);
        mDescriptionTextView.setGravity(Gravity.CENTER);
        mScrollConstraintLayout.addView(mDescriptionTextView);
        // The agreement sentence toggles mAgree as well, so tapping the text works like tapping
        // the box.
        mDescriptionTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mAgree = !mAgree;
                makeConstraint();
            }
        });

        mTermsOfUseTextView = new TextView(this);
        mTermsOfUseTextView.setId(View.generateViewId());
        mTermsOfUseTextView.setText("用户条例");
        mTermsOfUseTextView.setTextColor(0xff777777);
        mTermsOfUseTextView.setTextSize(12);
        mTermsOfUseTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mTermsOfUseTextView);
        mTermsOfUseTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, TermsOfUseActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });

        mSplitLineView = new View(this);
        mSplitLineView.setId(View.generateViewId());
        mSplitLineView.setBackgroundColor(0xff777777);
        mScrollConstraintLayout.addView(mSplitLineView);

        mPrivacyPolicyTextView = new TextView(this);
        mPrivacyPolicyTextView.setId(View.generateViewId());
        mPrivacyPolicyTextView.setText("隐私政策");
        mPrivacyPolicyTextView.setTextColor(0xff777777);
        mPrivacyPolicyTextView.setTextSize(12);
        mPrivacyPolicyTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mScrollConstraintLayout.addView(mPrivacyPolicyTextView);
        mPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });

        // Both left labels get the width of the wider measured text plus 2dp, so the two input
        // fields start at the same x. For example, 手机号 (three characters) is wider than 密码 (two),
        // so both cells use the phone label's width.
        int maxLeftTextWidth = 0;
        for (RegisteredCellView cell : new RegisteredCellView[]{mPhoneCell, mPwdCell}) {
            int width = (int) (cell.mLeftTextView.getPaint().measureText(cell.mLeftTextView.getText().toString()) + ConstraintTool.dpToPx(2, LoginActivity.this));
            if (width > maxLeftTextWidth) {
                maxLeftTextWidth = width;
            }
        }
        mPhoneCell.setLeftWidth(maxLeftTextWidth);
        mPwdCell.setLeftWidth(maxLeftTextWidth);

        // The layout-fullscreen flag draws the content under the transparent status bar.
        // makeConstraint offsets the toolbar by the status-bar height so the bar itself stays
        // clear of it.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        // Constraints are applied to the layout before it becomes the content view, so the first
        // frame is already laid out.
        makeConstraint();
        setContentView(mConstraintLayout);
    }

    private int buttonWidth(RoundBackgroundAnimationTextView button) {
        // The button width is its minimum width plus 40dp, clamped between half the window width
        // and the window width minus 30dp. At 1080px and density 3, a minimum width of 300 gives
        // 420, which rises to 540. A minimum width of 1000 gives 1120, which is cut to 990.
        int useWidth = button.getMinWidth() + ConstraintTool.dpToPx(40, this);
        if (useWidth < ConstraintTool.getWindowWidth(this) / 2) {
            useWidth = ConstraintTool.getWindowWidth(this) / 2;
        } else if (useWidth > ConstraintTool.getWindowWidth(this) - ConstraintTool.dpToPx(30, this)) {
            useWidth = ConstraintTool.getWindowWidth(this) - ConstraintTool.dpToPx(30, this);
        }
        return useWidth;
    }

    /** Rebuilds the constraints; call after a button message or the agreement changes. */
    private void makeConstraint() {
        {
            // Outer set: the background fills the screen and the toolbar is 45dp high. The back
            // icon and title sit on the toolbar's bottom edge, and the scroll view fills the space
            // from under the toolbar to the bottom.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mBackgroundView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            //ActionBar
            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            // The status-bar height is used as the top margin because the window is laid out
            // fullscreen.
            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.getStatusBarHeight(this));
            constraintSet.connect(mNavigationBar.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.constrainHeight(mNavigationBar.getId(), ConstraintTool.dpToPx(45, this));

            // The back icon is a 40dp square, 10dp in from the toolbar's left edge, aligned to the
            // toolbar's bottom.
            constraintSet.connect(mBackImageView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, ConstraintTool.dpToPx(10, this));
            constraintSet.constrainWidth(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));
            constraintSet.connect(mBackImageView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.constrainHeight(mBackImageView.getId(), ConstraintTool.dpToPx(40, this));

            // The title spans the full toolbar width, so its centred text sits in the middle of
            // the bar regardless of the back icon.
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.LEFT, mNavigationBar.getId(), ConstraintSet.LEFT, 0);
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.RIGHT, mNavigationBar.getId(), ConstraintSet.RIGHT, 0);
            constraintSet.constrainHeight(mTitleTextView.getId(), ConstraintTool.dpToPx(40, this));
            constraintSet.connect(mTitleTextView.getId(), ConstraintSet.BOTTOM, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);

            constraintSet.connect(mScrollView.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0);
            constraintSet.connect(mScrollView.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0);
            constraintSet.connect(mScrollView.getId(), ConstraintSet.TOP, mNavigationBar.getId(), ConstraintSet.BOTTOM, 0);
            constraintSet.connect(mScrollView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

            constraintSet.applyTo(mConstraintLayout);
        }

        {
            ConstraintSet scrollConstraintSet = new ConstraintSet();

            // The phone and password cells are 40dp tall with 15dp side margins, stacked 15dp
            // apart from the top of the scroll content.
            scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPhoneCell.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainHeight(mPhoneCell.getId(), ConstraintTool.dpToPx(40, this));

            scrollConstraintSet.connect(mPwdCell.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPwdCell.getId(), ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.connect(mPwdCell.getId(), ConstraintSet.TOP, mPhoneCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(15, this));
            scrollConstraintSet.constrainHeight(mPwdCell.getId(), ConstraintTool.dpToPx(40, this));

            // The login button is centred, and its width is recomputed on every call, so it
            // follows its current text.
            scrollConstraintSet.centerHorizontally(mLoginTextView.getId(), ConstraintSet.PARENT_ID);
            scrollConstraintSet.constrainWidth(mLoginTextView.getId(), buttonWidth(mLoginTextView));
            scrollConstraintSet.connect(mLoginTextView.getId(), ConstraintSet.TOP, mPwdCell.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, this));
            scrollConstraintSet.constrainHeight(mLoginTextView.getId(), ConstraintTool.dpToPx(35, this));

            // Both links use the measured width of 忘记密码, the longer of the two texts, plus 2dp. 注册
            // aligns with the login button's left edge and 忘记密码 with its right edge, so the links
            // frame the button.
            int linkWidth = (int) (mForgetPwdTextView.getPaint().measureText("忘记密码") + ConstraintTool.dpToPx(2, this));
            scrollConstraintSet.connect(mRegisteredTextView.getId(), ConstraintSet.LEFT, mLoginTextView.getId(), ConstraintSet.LEFT, 0);
            scrollConstraintSet.constrainWidth(mRegisteredTextView.getId(), linkWidth);
            scrollConstraintSet.connect(mRegisteredTextView.getId(), ConstraintSet.TOP, mLoginTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this));
            scrollConstraintSet.constrainHeight(mRegisteredTextView.getId(), ConstraintTool.dpToPx(40, this));

            scrollConstraintSet.connect(mForgetPwdTextView.getId(), ConstraintSet.RIGHT, mLoginTextView.getId(), ConstraintSet.RIGHT, 0);
            scrollConstraintSet.constrainWidth(mForgetPwdTextView.getId(), linkWidth);
            scrollConstraintSet.connect(mForgetPwdTextView.getId(), ConstraintSet.TOP, mLoginTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(5, this));
            scrollConstraintSet.constrainHeight(mForgetPwdTextView.getId(), ConstraintTool.dpToPx(40, this));

            // The WeChat button is sized the same way as the login button and hangs 25dp under the
            // register link.
            scrollConstraintSet.centerHorizontally(mWeChatLoginTextView.getId(), ConstraintSet.PARENT_ID);
            scrollConstraintSet.constrainWidth(mWeChatLoginTextView.getId(), buttonWidth(mWeChatLoginTextView));
            scrollConstraintSet.connect(mWeChatLoginTextView.getId(), ConstraintSet.TOP, mRegisteredTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(25, this));
            scrollConstraintSet.constrainHeight(mWeChatLoginTextView.getId(), ConstraintTool.dpToPx(35, this));

            // Only the text width centres the description, and both check boxes sit just outside
            // its left edge. This means the centred block is the sentence alone, with the box
            // hanging to its left.
            int descriptionTextWidth = (int) (mDescriptionTextView.getPaint().measureText(mDescriptionTextView.getText().toString()) + ConstraintTool.dpToPx(5, this));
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
            // The description sits 50dp below the WeChat button and is 50dp tall, so the boxes
            // centred on it line up with its text.
            scrollConstraintSet.connect(mDescriptionTextView.getId(), ConstraintSet.TOP, mWeChatLoginTextView.getId(), ConstraintSet.BOTTOM, ConstraintTool.dpToPx(50, this));
            scrollConstraintSet.constrainHeight(mDescriptionTextView.getId(), ConstraintTool.dpToPx(50, this));

            // A 1dp by 15dp divider sits at the horizontal centre, level with the terms text. The
            // terms text stretches from the left margin to 5dp before the divider and is
            // right-aligned, while the privacy text starts 5dp after the divider and is
            // left-aligned, so both words meet at the centre.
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

        // Visibility is set after both applyTo calls, because applyTo writes each constrained
        // view's visibility from its set. Exactly one box is visible for the current mAgree.
        if (mAgree) {
            mSelctCheckBoxView.setVisibility(View.VISIBLE);
            mCheckBoxView.setVisibility(View.INVISIBLE);
        } else {
            mSelctCheckBoxView.setVisibility(View.INVISIBLE);
            mCheckBoxView.setVisibility(View.VISIBLE);
        }
    }
}
