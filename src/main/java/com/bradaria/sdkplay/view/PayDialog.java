/*
 * Shows a payment dialog for one product, with its name, an info line, the price in yuan and the
 * host app's icon, and lets the user pay through Alipay or WeChat. Callers build it with
 * InitDialog, which reuses a live dialog for the same Context. They must set the name, info, price
 * and callback before show, because onCreate reads them. Each pay button posts channel, token,
 * client, user and product ids to create an order, and the outcome reaches mHandler on the main
 * looper. For Alipay the handler checks the result status; for WeChat it fills a PayReq and sends
 * it through the WeChat API. Results reach the PayCallback as orderCreated, succeed, failed or
 * canceled.
 */
package com.bradaria.sdkplay.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.data.PayResult;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.net.vo.PayVo;
import com.bradaria.sdkplay.open.usual.callback.PayCallback;
import com.bradaria.sdkplay.utils.CommonUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
@SuppressLint("HandlerLeak")
public class PayDialog extends BaseDialog {

    /**
     * Lets InitDialog reuse a live dialog and lets getInstance reach it from elsewhere, without
     * keeping the dialog alive.
     */
    private static WeakReference<PayDialog> mInstance;

    private Button mCloseBtn;
    private Button mAlipayBtn;
    private Button mWechatBtn;

    private Context mContext;

    private PayCallback mPayCallback;

    private String mPayName;
    private String mPayInfo;
    private String mPayPrice;
    /**
     * Out-trade number from the WeChat order response, also copied into IceConfig.orderId.
     */
    private String tradeId;

    /**
     * Message codes that tell mHandler which payment result a message carries.
     */
    private final int PAY_ALIPAY = 1000;
    private final int PAY_WECHAT = 1001;

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public PayCallback getPayCallback() {
        return mPayCallback;
    }

    public void setPayCallback(PayCallback mPayCallback) {
        this.mPayCallback = mPayCallback;
    }

    /********************************************** Instance **********************************************/

    public static PayDialog InitDialog(Context context) {
        return singleInstance(context);
    }

    public static PayDialog getInstance() {
        // Only meaningful while a dialog exists, because dismiss sets the static reference itself
        // to null.
        return mInstance.get();
    }

    private static PayDialog singleInstance(Context context) {
        // The Context is compared with ==, so only a dialog built for the very same Context object
        // is returned.
        PayDialog dialog = mInstance == null ? null : mInstance.get();
        // 已被回收，或属于另一个（可能已销毁的）界面时新建
        return dialog != null && dialog.mContext == context ? dialog : new PayDialog(context);
    }

    private PayDialog(@NonNull Context context) {
        super(context);
        mInstance = new WeakReference<>(this);
        mContext = context;
    }

    /********************************************** Method **********************************************/

    public PayDialog setCallback(PayCallback callback) {
        // Sets the same field as setPayCallback, but returns the dialog so calls can be chained.
        mPayCallback = callback;
        return mInstance.get();
    }

    public PayDialog setPayName(String payName) {
        mPayName = payName;
        return mInstance.get();
    }

    public PayDialog setPayInfo(String payInfo) {
        mPayInfo = payInfo;
        return mInstance.get();
    }

    public PayDialog setPayPrice(String payPrice) {
        mPayPrice = payPrice;
        return mInstance.get();
    }

    /********************************************** Override **********************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CommonUtils.getResourceByLayout(mContext, "bradaria_pay_act"));

        TextView proName = (TextView) findViewById(CommonUtils.getResourceById(mContext, "itemName"));
        proName.setText(mPayName);
        TextView proPrice = (TextView) findViewById(CommonUtils.getResourceById(mContext, "itemPrice"));
        proPrice.setText(mPayInfo);
        TextView realCost = (TextView) findViewById(CommonUtils.getResourceById(mContext, "pay_cost"));
        // The price string is reformatted to two decimals here, so mPayPrice must be set before
        // show.
        realCost.setText("¥" + getProductPrice(mPayPrice));
        ImageView mIconIv = (ImageView) findViewById(CommonUtils.getResourceById(mContext, "iv_pay_icon"));
        // When the package lookup fails, getIconDrawable returns null and the layout's own image
        // is kept.
        if (getIconDrawable() != null) {
            mIconIv.setImageDrawable(getIconDrawable());
        }
        mCloseBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "close"));
        mAlipayBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "alipayBtn"));
        mWechatBtn = (Button) findViewById(CommonUtils.getResourceById(mContext, "wechatBtn"));
        initListener();
    }

    private void initListener() {
        mAlipayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A loading dialog covers the screen while the order request runs, and each
                // response path closes it.
                LoadingDialog.show(mContext, CommonUtils.getResourceByString(mContext, "bradaria_hint_alipay_pay"));
                payByAlipay();
            }
        });
        mWechatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat payment needs the WeChat app through App.api. Without it, only a toast is
                // shown and no order is created.
                if (!App.api.isWXAppInstalled()) {
                    UiUtil.showToast(CommonUtils.getResourceByString(mContext, "bradaria_prompt_no_wechat_app"));
                } else {
                    LoadingDialog.show(mContext, CommonUtils.getResourceByString(mContext, "bradaria_hint_wechat_pay"));
                    payByWechat();
                }
            }
        });


        View.OnClickListener mDialogCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing reports canceled to the callback, which must already be set, then
                // dismisses.
                mPayCallback.canceled("canceled", "BasePayActivity canceled");
                dismiss();
            }
        };
        mCloseBtn.setOnClickListener(mDialogCloseListener);
    }

    private String getProductPrice(String str) {
        // setScale(2) with no rounding mode only adds digits: "6" becomes "6.00" and "6.5" becomes
        // "6.50". A value like "6.555" throws ArithmeticException, and a null or non-numeric
        // string also throws.
        BigDecimal bd = new BigDecimal(str).setScale(2);
        String price = bd.toString();
        return price;
    }

    private Drawable getIconDrawable() {
        Drawable drawable = null;
        try {
            Context context = mContext;
            PackageManager packageManager = context.getPackageManager();
            // Asks for the package this Context belongs to, so the icon shown is the host app's
            // own.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo applicationInfo = packInfo.applicationInfo;
            drawable = applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return drawable;
    }


    /**
     * alipay PAY.
     */
    private void payByAlipay() {
        RequestParams params = new RequestParams();
        // The displayed price is not sent; only the product id from IceConfig identifies what is
        // bought, and the WeChat path sends the same five parameters.
        params.put("channel", IceConfig.channel);
        params.put("access_token", TokenUtils.getToken());
        params.put("client_id", IceConfig.client_id);
        params.put("user_id", PasswordUtils.getLoginUserId());
        params.put("prop_id", IceConfig.productId);

        ApiRequest.alipayPay(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }
            @Override
            public void onSucc(JSONObject result) {
                LoadingDialog.close();
                try {
                    // Both keys must be present. A missing key throws JSONException, which is only
                    // logged, so no payment starts and no callback fires.
                    final String orderInfo = result.getString("orderInfo");
                    final String outOrder = result.getString("outtradeno");

                    if (mPayCallback != null) {
                        // The order number is reported before payment starts, so the caller has it
                        // even if the payment is later canceled or fails.
                        mPayCallback.orderCreated(outOrder);
                    }
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The Context must be an Activity, because the Alipay PayTask takes
                            // one.
                            PayTask alipay = new PayTask((Activity) mContext);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            // The order number is added to Alipay's result map so the handler can
                            // read it back through PayResult.
                            result.put("outtradeno", outOrder);
                            Message msg = new Message();
                            msg.what = PAY_ALIPAY;
                            msg.obj = result;
                            // Posting to mHandler moves the result back to the main thread before
                            // the callbacks and dismiss run.
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } catch (JSONException e) {
                    Log.e("TAG_PAY_ALIPAY", e.toString());
                }
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                LoadingDialog.close();
                if (mPayCallback != null) {
                    mPayCallback.failed(errorNo, errorMsg);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                LoadingDialog.close();
                if (mPayCallback != null) {
                    mPayCallback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }
        });
    }


    /**
     * wechat pay.
     */
    private void payByWechat() {

        RequestParams params = new RequestParams();
        params.put("channel", IceConfig.channel);
        params.put("access_token", TokenUtils.getToken());
        params.put("client_id", IceConfig.client_id);
        params.put("user_id", PasswordUtils.getLoginUserId());
        params.put("prop_id", IceConfig.productId);

        ApiRequest.wechatPay(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                LoadingDialog.close();
                // The raw order response is forwarded as it is, and mHandler parses it on the main
                // looper.
                Message msg = new Message();
                msg.what = PAY_WECHAT;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                LoadingDialog.close();
                if (mPayCallback != null) {
                    mPayCallback.failed(errorNo, errorMsg);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                LoadingDialog.close();
                if (mPayCallback != null) {
                    mPayCallback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }
        });
    }

    /* wechat and alipay pay call back*/
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what: PAY_ALIPAY carries the Alipay result map, PAY_WECHAT carries
            // the server's order JSON, and any other code is ignored.
            switch (msg.what) {
                case PAY_ALIPAY:
                    // The cast matches what the Alipay runnable puts in msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // resultStatus 为9000则代表支付成功
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    // Any other status goes to failed with Alipay's status and memo, and the
                    // dialog stays open so another method can be tried.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        mPayCallback.succeed(payResult.getOutOrder(), "succeed");
                        dismiss();
                    } else {
                        // 支付失败
                        mPayCallback.failed(resultStatus, memo);
                    }
                    break;
                case PAY_WECHAT:
                    try {
                        // Every key read below must exist. getString throws JSONException for a
                        // missing one, and the handler then only logs it, without calling the
                        // callback.
                        JSONObject responseBody = (JSONObject) msg.obj;
                    /* 通过获取公号支付方式 wechatPay() 返回的数据， 得到并设置需要调用时参数*/
                        PayReq req = new PayReq();
                        String wx_appid = responseBody.getString("appid");
                        String wx_noncestr = responseBody.getString("noncestr");
                        String wx_partnerid = responseBody.getString("partnerid");
                        String wx_prepayid = responseBody.getString("prepayid");
                        String wx_sign = responseBody.getString("sign");
                        String wx_timestamp = responseBody.getString("timestamp");

                        tradeId = responseBody.getString("outtradeno");
                        // The order number is also kept in IceConfig.orderId, where code outside
                        // this dialog can read it.
                        IceConfig.orderId = tradeId;
                        if (mPayCallback != null) {
                            mPayCallback.orderCreated(tradeId);
                        }

                        req.appId = wx_appid;
                        req.partnerId = wx_partnerid;
                        req.prepayId = wx_prepayid;
                        req.nonceStr = wx_noncestr;
                        req.timeStamp = wx_timestamp;
                        // packageValue takes the fixed value the WeChat SDK expects for app
                        // payment.
                        req.packageValue = "Sign=WXPay";
                        req.sign = wx_sign;
                        // An empty order number is reported through failed, and the request is
                        // then not sent to WeChat.
                        if (tradeId == null || tradeId.equals("")) {
                            mPayCallback.failed("failed", "order number is null.");
                        } else {
                            PayVo.tradeId = null;   // 微信的回答归 doPay 的回调，不归 LoginPayHelper.payByWechat
                            App.api.sendReq(req);
                        }
                    } catch (JSONException e) {
                        Log.e("JSONException", e.toString() + "...outtradeno..." + tradeId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
        // Dropping the static reference makes the next InitDialog build a new dialog, and leaves
        // getInstance with no dialog to return.
        if (mInstance != null) {
            mInstance.clear();
            mInstance = null;
        }
    }
}
