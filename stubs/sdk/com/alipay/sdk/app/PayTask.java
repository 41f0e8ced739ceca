/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app): only the members the ICE SDK calls.
 * No payment can be made here: payV2 answers "6001" (not paid), unless a test's own call to answerPaid(true)
 * makes it answer "9000" (paid). A paid answer first tells the game's server, as Alipay's server would: it posts
 * out_trade_no and trade_status=TRADE_SUCCESS to the notify_url that the order info carries.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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

    /**
     * Shows nothing and answers at once, unlike Alipay's payV2, which opens its payment page and
     * blocks.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        boolean paid = sAnswerPaid;
        if (paid) {
            notifyPaid(orderInfo);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("memo", paid ? "" : "payment not completed");
        result.put("result", paid ? orderInfo : "");
        return result;
    }

    private static void notifyPaid(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        try {
            for (String pair : orderInfo.split("&")) {
                int eq = pair.indexOf('=');
                order.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("out_trade_no=" + order.get("out_trade_no") + "&trade_status=TRADE_SUCCESS")
                        .getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
        } catch (IOException e) {
            android.util.Log.w("PayTask", "the notify address was not reached: " + e);
        }
    }
}
