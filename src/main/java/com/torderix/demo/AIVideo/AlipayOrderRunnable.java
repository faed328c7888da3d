/*
 * Runs on its own thread to get an Alipay order and pay it. It posts flow_unionid, the selected
 * option's points and any promotion code as JSON, and reads the reply from the input or error
 * stream depending on the status. On errorNo 0 it passes order_info to PayTask.payV2, which holds
 * this thread until a result map is ready, and sends that map to payResultHandler as message what
 * 1. Every failure posts a title to the main thread, resets it after 2000 ms, clears paying and
 * relayouts.
 */
package com.torderix.demo.AIVideo;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.torderix.demo.AllSmallTool;
import com.torderix.demo.Foundation.XXX;
import com.torderix.demo.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class AlipayOrderRunnable implements Runnable {
    public final PointsRechargeActivity activity;
    public final String finalStrCode;

    public AlipayOrderRunnable(PointsRechargeActivity activity, String strCode) {
        this.activity = activity;
        this.finalStrCode = strCode;
    }

    @Override
    public void run() {
        try {
            String unionid = XXX.flow_unionid();
            // selectedOption is read when the thread runs, not when the button was tapped. With
            // none selected, 0 points are sent.
            int points = (activity.selectedOption != null) ? activity.selectedOption.points : 0;

            // 构建JSON请求体
            JSONObject requestBody = new JSONObject();
            requestBody.put("flow_unionid", unionid);
            requestBody.put("points", points);
            
            // 如果有推广码，添加到请求体中
            if (finalStrCode != null && finalStrCode.length() > 0) {
                // Added only for a non-null, non-empty code, so a plain purchase carries no
                // promotion_code key.
                requestBody.put("promotion_code", finalStrCode);
            }
            
            URL url = new URL(activity.getString(R.string.server_url) + "/release/alipay_get_AIPoints_order_info");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            // The connection may take up to 10 s and the reply up to 30 s. Exceeding either throws
            // into the outer catch, which shows "未知错误".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            
            StringBuilder response = new StringBuilder();
            BufferedReader reader = null;
            try {
            // 发送JSON请求体
            OutputStream os = conn.getOutputStream();
            byte[] input = requestBody.toString().getBytes("UTF-8");
            os.write(input, 0, input.length);
            os.flush();
            os.close();
            
            int responseCode = conn.getResponseCode();
            // Non-2xx replies are read from the error stream, so an error body that carries
            // errorMsg can still be parsed and shown.
            InputStream inputStream = (responseCode >= 200 && responseCode < 300)
                    ? conn.getInputStream()
                    : conn.getErrorStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } finally {
                    conn.disconnect();
                }
            }
            
            String responseStr = response.toString();
            org.json.JSONObject json = new org.json.JSONObject(responseStr);
            // A missing errorNo defaults to 1 and counts as failure. A missing errorMsg falls back
            // to "未知错误", which then becomes the button title.
            int errorNo = json.optInt("errorNo", 1);
            final String errorMsg = json.optString("errorMsg", "未知错误");
            
            if (errorNo == 0) {
                try {
                    String orderInfo = json.getString("order_info");
                    
                    // View changes are posted to the main thread, because this code runs on a
                    // worker thread.
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.paymentView.mPayButtonView.setTitle("正在支付中", true);
                        }
                    }, 100);
                    
                    PayTask alipay = new PayTask(activity);
                    // Blocks this worker thread until the SDK returns a result map, which is why
                    // the whole request runs off the main thread.
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    
                    // The result goes to payResultHandler, which handles it on the main thread.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    activity.payResultHandler.sendMessage(msg);
                    
                } catch (Exception e) {
                    // Reached when order_info is missing or payV2 throws; it shows "支付异常" rather
                    // than a server message.
                    e.printStackTrace();
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.paymentView.mPayButtonView.setTitle("支付异常", false);
                            AllSmallTool.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    activity.paymentView.resetPayButtonTitle();
                                }
                            }, 2000);
                            activity.paying = false;
                            activity.makeConstraint();
                        }
                    }, 100);
                }
            } else {

                AllSmallTool.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.paymentView.mPayButtonView.setTitle(errorMsg, false);
                        AllSmallTool.postOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.paymentView.resetPayButtonTitle();
                            }
                        }, 2000);
                        activity.paying = false;
                        activity.makeConstraint();
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Covers network errors, timeouts and a body that is not JSON.
            e.printStackTrace();
            AllSmallTool.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.paymentView.mPayButtonView.setTitle("未知错误", false);
                    AllSmallTool.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.paymentView.resetPayButtonTitle();
                        }
                    }, 2000);
                    activity.paying = false;
                    activity.makeConstraint();
                }
            }, 100);
        }
    }
}
