/*
 * Runs in-app payments through Alipay and WeChat and also queries orders. Each pay method first
 * asks the server to create an order, and the shared static mPayCallback gets orderCreated with
 * the order id. For Alipay, payV2 runs on a new thread and its result map is posted to mHandler.
 * For WeChat, the server reply is posted to mHandler, which builds a PayReq and passes it to
 * App.api. mHandler runs on the main looper, so the final succeed or failed calls it makes happen
 * on the main thread. The two query methods simply pass the reply through.
 */
package com.bradaria.sdkplay.net.vo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.data.PayResult;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.bradaria.sdkplay.open.api.callback.PayCallback;
import com.bradaria.sdkplay.utils.GetCannelUtils;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayVo {

    private static final String TAG_PAY_VO = "Pay Vo";

    /**
     * Message codes that tell mHandler which payment sent a message; they only need to differ from
     * each other.
     */
    private static final int PAY_ALIPAY = 4096;
    private static final int PAY_WECHAT = 4097;

    /**
     * A single slot shared by both payment paths; each payBy call overwrites it, so results from
     * an earlier payment still in progress go to the newest callback.
     */
    public static PayCallback mPayCallback;

    /**
     * Set only by the WeChat branch of mHandler, from the outtradeno field; it keeps the last
     * WeChat order id until the next WeChat reply.
     */
    public static String tradeId;

    /**
     * 支付宝支付接口
     * @param userId
     * @param propId
     * @param callback
     */
    public static void payByAlipayVo(final Activity callAct, String userId, String propId, final PayCallback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // Stored before the request because mHandler reads this static field, not the method
        // parameter.
        mPayCallback = callback;
        RequestParams params = new RequestParams();
        params.put("channel", GetCannelUtils.getChannelName(App.getAppContext()));
        params.put("access_token", TokenUtils.getToken());
        params.put("client_id", IceConfig.client_id);
        params.put("user_id", userId);
        params.put("prop_id", propId);

        ApiRequest.alipayPay(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                try {
                    // Both fields are required; if either is missing, the catch reports -1000 and
                    // no Alipay payment starts.
                    final String orderInfo = result.getString("orderInfo");
                    final String outOrder = result.getString("outtradeno");

                    if (mPayCallback != null) {
                        // orderCreated fires before the payment screen opens, so the caller learns
                        // the order id even if the payment is later abandoned or fails.
                        mPayCallback.orderCreated(outOrder);
                    }

                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // 构造PayTask 对象
                            PayTask alipay = new PayTask(callAct);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            // The order id is added to the Alipay result map so that PayResult can
                            // return it through getOutOrder when the payment succeeds.
                            result.put("outtradeno", outOrder);     // 把外部单号加入到结果中返回。
                            Message msg = new Message();
                            msg.what = PAY_ALIPAY;
                            msg.obj = result;
                            // The map is handed to the main-looper handler, so PayCallback is
                            // never called from this background thread.
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                    Log.e(TAG_PAY_VO, e.toString());
                    if (null != mPayCallback) {
                        mPayCallback.failed("-1000", e.toString());
                    }
                }
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                if (null != mPayCallback) {
                    mPayCallback.failed(errorNo, errorMsg);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                if (null != mPayCallback) {
                    mPayCallback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }
        });
    }

    /**
     * 微信支付接口
     * @param userId
     * @param propId
     * @param callback
     */
    public static void payByWechatVo(String userId, String propId, final PayCallback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // Stored first for the same reason as in payByAlipayVo: the handler calls the static
        // field.
        mPayCallback = callback;
        RequestParams params = new RequestParams();
        params.put("channel", GetCannelUtils.getChannelName(App.getAppContext()));
        params.put("access_token", TokenUtils.getToken());
        params.put("client_id", IceConfig.client_id);
        params.put("user_id", userId);
        params.put("prop_id", propId);

        ApiRequest.wechatPay(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                // The reply is posted unparsed; reading the fields, orderCreated and sendReq all
                // happen in mHandler on the main thread.
                Message msg = new Message();
                msg.what = PAY_WECHAT;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                if (null != mPayCallback) {
                    mPayCallback.failed(errorNo, errorMsg);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                if (null != mPayCallback) {
                    mPayCallback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }
        });
    }

    /**
     * 交易查询接口
     * @param outtradeno
     * @param callback
     */
    public static void queryPaidVo(String outtradeno, final Callback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        RequestParams params = new RequestParams();
        // Looks up one order by its outtradeno, the id earlier given to orderCreated, and passes
        // the reply through unchanged.
        params.put("outtradeno", outtradeno);
        params.put("access_token", TokenUtils.getToken());

        ApiRequest.queryOrderPaid(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                callback.succeed(result);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }


            @Override
            public void onFailed(String errorNo, String errorMsg) {
                callback.failed(errorNo, errorMsg);
            }
        });
    }

    /**
     * 订单查询
     * @param userId
     * @param callback
     */
    public static void queryOrdersVo(String userId, final Callback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        RequestParams params = new RequestParams();
        // This query sends the stored token under the key "token", not access_token as the other
        // requests in this file do.
        params.put("token", TokenUtils.getToken());
        params.put("client_id", IceConfig.client_id);
        params.put("user_id", userId);
        ApiRequest.queryOrders(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                callback.succeed(result);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                callback.failed(errorNo, errorMsg);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }

    /**
     * Bound to the main looper, so handleMessage and every PayCallback call inside it run on the
     * main thread whichever thread sent the message.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAY_ALIPAY:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    String memo = payResult.getMemo();
                    // TextUtils.equals returns false for a null status, so a missing resultStatus
                    // is reported through failed together with the memo.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success the caller gets only the order id that was put into the map,
                        // not the full Alipay result.
                        mPayCallback.succeed(payResult.getOutOrder());
                    } else {
                        mPayCallback.failed(resultStatus, memo);
                    }
                    break;

                case PAY_WECHAT:
                    try {
                        JSONObject result = (JSONObject)msg.obj;
                        // All seven keys are required; if any is missing, the catch reports -1000
                        // and nothing is sent to WeChat.
                        String wx_appid = result.getString("appid");
                        String wx_noncestr = result.getString("noncestr");
                        String wx_partnerid = result.getString("partnerid");
                        String wx_prepayid = result.getString("prepayid");
                        String wx_sign = result.getString("sign");
                        String wx_timestamp = result.getString("timestamp");
                        // Read last, so if an earlier key is missing, tradeId still holds the
                        // previous order's id when the catch logs it.
                        tradeId = result.getString("outtradeno");

                        if (null != mPayCallback) {
                            mPayCallback.orderCreated(tradeId);
                        }

                        PayReq req = new PayReq();
                        req.appId = wx_appid;
                        req.partnerId = wx_partnerid;
                        req.prepayId = wx_prepayid;
                        req.nonceStr = wx_noncestr;
                        req.timeStamp = wx_timestamp;
                        // WeChat Pay app requests use the fixed package value "Sign=WXPay" in
                        // place of a server-supplied one.
                        req.packageValue = "Sign=WXPay";
                        req.sign = wx_sign;
                        // An empty or null order id stops before sendReq, although orderCreated
                        // above has already been called with that value.
                        if (null != tradeId && !tradeId.equals("")) {
                            // Only opens WeChat with the request; this branch never calls succeed,
                            // so the payment result is not reported by this handler.
                            App.api.sendReq(req);
                        } else {
                            mPayCallback.failed("failed", "order number is null.");
                        }
                    } catch (JSONException e) {
                        Log.e("JSONException", e.toString() + "...outtradeno..." + tradeId);
                        if (null != mPayCallback) {
                            mPayCallback.failed("-1000", e.toString());
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
