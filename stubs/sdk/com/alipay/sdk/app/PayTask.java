/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app): only the members the ICE SDK calls.
 * No payment can be made here: payV2 answers "6001" (not paid), unless a test's own call to answerPaid(true)
 * makes it answer "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean sAnswerPaid = false;

    public PayTask(Activity activity) {
    }

    /** for tests only */
    public static void answerPaid(boolean paid) {
        sAnswerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", sAnswerPaid ? "9000" : "6001");
        result.put("memo", sAnswerPaid ? "" : "payment not completed");
        result.put("result", sAnswerPaid ? orderInfo : "");
        return result;
    }
}
