/*
 * Receives the result intent from the WeChat open SDK. onCreate registers the app and passes the
 * intent to handleIntent, which calls back onReq or onResp on this activity. onResp stores the
 * login outcome in shared fields of MainApplication for other code to read, then closes the
 * activity.
 */
package com.torderix.demo.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.torderix.demo.MainApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 注意导包
 * import com.tencent.mm.opensdk.openapi.IWXAPI;
 * import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    IWXAPI mWXApi;
    private ConstraintLayout mConstraintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mConstraintLayout = new ConstraintLayout(this);

        mWXApi = WXAPIFactory.createWXAPI(this,null);
        mWXApi.registerApp("YOUR_WECHAT_APP_ID");
        mWXApi.handleIntent(this.getIntent(), this);

        setContentView(mConstraintLayout);
    }

    @Override
    public void onReq(BaseReq req)
    {
        Log.v("FP", "baseReq = " + req);
    }

    @Override
    public void onResp(BaseResp baseResp)
    {
        /** 登录授权结果回调，结果保存到MainApplication中 **/

        Log.v("FP", "baseResp.errCode = " + baseResp.errCode);
        // The flag is set for every response, success or failure, so readers must check the error
        // code to tell the two apart.
        MainApplication.mApplication.mIsWeChatLoging = true;
        MainApplication.mApplication.mWeChatLoginErrCode = baseResp.errCode;

        // Zero means success, and only then is the response treated as a login reply and its code
        // kept; any other code clears an earlier code to null.
        if (baseResp.errCode == 0)
        {
            SendAuth.Resp Resp = ((SendAuth.Resp)baseResp);
            String code = Resp.code;
            MainApplication.mApplication.mWeChatLoginCode = code;
        }
        else
        {
            MainApplication.mApplication.mWeChatLoginCode = null;
        }

        this.finish();
    }

}
