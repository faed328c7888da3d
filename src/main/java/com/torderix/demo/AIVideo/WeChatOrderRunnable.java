/*
 * Runs on its own thread to get a WeChat order and launch WeChat Pay. The request mirrors the
 * Alipay one, but the reply is parsed in a separate step, so a network failure, a non-JSON body
 * and a missing field all end as errorNo 1 with "未知错误". On success, order_info is itself a JSON
 * string whose code must be 0. Its fields fill a PayReq, a callback is registered with
 * WXPayEntryActivity, and the request is sent through activity.wxApi. The outcome is not known
 * here; it arrives later through handleWeChatPayResult.
 */
package com.torderix.demo.AIVideo;

import android.util.Log;

import com.torderix.demo.AllSmallTool;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.R;
import com.torderix.demo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class WeChatOrderRunnable implements Runnable {
    public final PointsRechargeActivity activity;
    public final String finalStrCode;

    public WeChatOrderRunnable(PointsRechargeActivity activity, String strCode) {
        this.activity = activity;
        this.finalStrCode = strCode;
    }

    @Override
    public void run() {
        String unionid = XXX.flow_unionid();
        // Read when the thread runs. With no selection, 0 points are requested.
        int points = (activity.selectedOption != null) ? activity.selectedOption.points : 0;

        String responseStr = null;
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            // 构建JSON请求体
            JSONObject requestBody = new JSONObject();
            requestBody.put("flow_unionid", unionid);
            requestBody.put("points", points);

            // 如果有推广码，添加到请求体中
            if (finalStrCode != null && finalStrCode.length() > 0) {
                requestBody.put("promotion_code", finalStrCode);
            }

            URL url = new URL(activity.getString(R.string.server_url) + "/release/wxpay_AIPoints_get_order_info");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);

            // 发送JSON请求体
            OutputStream os = conn.getOutputStream();
            byte[] input = requestBody.toString().getBytes("UTF-8");
            os.write(input, 0, input.length);
            os.flush();
            os.close();

            int responseCode = conn.getResponseCode();
            // 对于4xx/5xx状态码，应该使用错误流而不是输入流
            InputStream inputStream = (responseCode >= 200 && responseCode < 300)
                    ? conn.getInputStream()
                    : conn.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            reader.close();
            responseStr = response.toString();
            conn.disconnect();
        } catch (Exception e) {
            // 请求失败时responseStr为null，下面解析时按未知错误处理
            Log.e("PointsRecharge", "获取微信支付订单信息失败", e);
            responseStr = null;
            if (reader != null) {
                try { reader.close(); } catch (Exception ignored) { }
            }
            if (conn != null) conn.disconnect();
        }

        // These defaults stand whenever parsing below throws. A null responseStr makes the
        // JSONObject constructor throw, so a failed request ends as errorNo 1.
        int errorNo = 1;
        String errorMsg = "未知错误";
        org.json.JSONObject json = null;
        try {
            json = new org.json.JSONObject(responseStr);
            // errorNo is copied only after errorMsg has also been read. A reply with errorNo 0 but
            // no errorMsg therefore stays at 1 and is handled as a failure.
            int parsedErrorNo = json.getInt("errorNo");
            errorMsg = json.getString("errorMsg");
            errorNo = parsedErrorNo;
        } catch (Exception e) {
            errorMsg = "未知错误";
        }

        // The button title is reset on this path before order_info is parsed; the busy title is
        // set again only after sendReq.
        if (errorNo == 0) {
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.paymentView.resetPayButtonTitle();
                }
            },100);

            try {
                // order_info is a nested JSON string that is parsed a second time.
                String orderInfo = json.getString("order_info");

                // 解析订单信息
                org.json.JSONObject orderJson = new org.json.JSONObject(orderInfo);
                String code = orderJson.getString("code");
                String msg = orderJson.getString("msg");
                // code arrives as a string. A non-numeric value throws NumberFormatException into
                // the catch below.
                int codeInt = Integer.parseInt(code);

                if (codeInt == 0) {
                    // 解析拉起支付所需的参数
                    String partnerId = orderJson.getString("partnerid");
                    String prepayId = orderJson.getString("prepayid");
                    String packageValue = orderJson.getString("package");
                    String nonceStr = orderJson.getString("noncestr");
                    String timeStamp = orderJson.getString("timestamp");
                    String sign = orderJson.getString("sign");

                    // 创建支付请求
                    PayReq request = new PayReq();
                    request.appId = "YOUR_WECHAT_APP_ID";
                    request.partnerId = partnerId;
                    request.prepayId = prepayId;
                    request.packageValue = packageValue;
                    request.nonceStr = nonceStr;
                    request.timeStamp = timeStamp;
                    request.sign = sign;

                    // 设置微信支付回调
                    WXPayEntryActivity.setAIPointsPayCallback(new WXPayEntryActivity.AIPointsPayCallback() {
                        // Registered before sendReq so that it is in place when the result comes
                        // back; handleWeChatPayResult clears it again.
                        @Override
                        public void onPayResult(BaseResp resp) {
                            // 处理微信支付结果
                            PointsRechargeActivity.handleWeChatPayResult(activity, resp);
                        }
                    });

                    // 发送支付请求
                    activity.wxApi.sendReq(request);

                    // Posted after sendReq has returned, replacing the title reset posted earlier
                    // on this path.
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // 支付按钮为"正在支付中"
                            activity.paymentView.mPayButtonView.setTitle("正在支付中",true);
                        }
                    },100);
                } else {
                    // errorNo=0但code!=0，显示错误信息
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // msg comes from the nested order JSON, not from the outer errorMsg.
                            activity.paymentView.mPayButtonView.setTitle(msg,false);
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.paymentView.resetPayButtonTitle();
                                }
                            },2000);
                            activity.makeConstraint();
                        }
                    },100);
                }
            } catch (Exception e) {
                // Parse failures here print the stack trace and show "未知错误" on the button.
                e.printStackTrace();
                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.paymentView.mPayButtonView.setTitle("未知错误",false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.paymentView.resetPayButtonTitle();
                            }
                        },2000);
                        activity.makeConstraint();
                    }
                },100);
            }
        } else {
            // errorNo!=0，显示错误信息
            String finalErrorMsg = errorMsg;
            // Shows the server's errorMsg, or "未知错误" when the reply could not be read.
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.paymentView.mPayButtonView.setTitle(finalErrorMsg,false);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.paymentView.resetPayButtonTitle();
                        }
                    },2000);

                    activity.makeConstraint();
                }
            },100);
        }
    }
}
