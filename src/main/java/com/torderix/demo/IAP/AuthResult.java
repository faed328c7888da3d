/*
 * Copies the resultStatus, result and memo entries of an auth result map into fields and ignores
 * any other key. It then splits result on "&" and keeps the value of the result_code piece,
 * optionally stripped of one pair of surrounding double quotes. A null map leaves every field
 * null.
 */
package com.torderix.demo.IAP;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result map of an Alipay auth call: resultStatus, memo, and result, a "&"-joined list of
 * key="value" pairs from which result_code is taken.
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
        if (result != null) {
            // For result a="1"&result_code="200", the second piece matches. With removeBrackets
            // true, resultCode is 200; with it false, the quotes stay. If several pieces start
            // with result_code, the last one wins.
            for (String value : result.split("&")) {
                if (value.startsWith("result_code")) {
                    resultCode = getValue("result_code=", value, removeBrackets);
                }
            }
        }
    }

    private String getValue(String header, String data, boolean removeBrackets) {
        String value = data.substring(header.length());
        if (removeBrackets && value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }
}
