// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask, not served here). There is no Alipay
// app or payment service on this machine, so every payment ends unpaid: payV2 answers
// resultStatus "4000" (payment failed) with an empty result; never "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付宝不可用、订单未支付");
        result.put("result", "");
        return result;
    }
}
