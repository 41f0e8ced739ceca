/*
 * Turns an Alipay result map into three read-only strings: status, memo and merchant order number.
 * A missing key, or a null map, gives an empty string instead of null, so no getter ever returns
 * null.
 */
package com.bradaria.sdkplay.data;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {

    private final String resultStatus;
    private final String memo;
    private final String outOrder;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = value(rawResult, "resultStatus");
        memo = value(rawResult, "memo");
        outOrder = value(rawResult, "outtradeno");
    }

    private static String value(Map<String, String> rawResult, String key) {
        String value = rawResult == null ? null : rawResult.get(key);
        return value == null ? "" : value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getOutOrder() {
        return outOrder;
    }
}
