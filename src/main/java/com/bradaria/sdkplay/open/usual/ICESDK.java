/*
 * Static entry points that a game calls into the SDK. initsdk stores client credentials, channel
 * and third-party app keys in IceConfig and App, creates the WX API object and raises
 * IceConfig.mIsSDKInit. doLogin, doLoginNoDialog, doPay and doBind check that flag before anything
 * else. The login methods park the callback, and for doLogin the Activity, in static ICESDKRequest
 * fields, then pick third-party login, saved-credential login, a login screen or tourist login.
 * doPay keeps the product and callback in IceConfig and shows a PayDialog, while queryPaid asks
 * the server whether an order was paid and maps the reply to an OrderInfo.
 */
package com.bradaria.sdkplay.open.usual;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.activity.BindActivity;
import com.bradaria.sdkplay.activity.LoginActivity;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.open.usual.callback.BindCallback;
import com.bradaria.sdkplay.open.usual.callback.IIceQueryPaid;
import com.bradaria.sdkplay.open.usual.callback.LoginCallback;
import com.bradaria.sdkplay.open.usual.callback.PayCallback;
import com.bradaria.sdkplay.open.usual.callback.QueryOrderCallback;
import com.bradaria.sdkplay.open.usual.info.OrderInfo;
import com.bradaria.sdkplay.open.usual.info.ScreenOrientationType;
import com.bradaria.sdkplay.open.usual.info.ThirdPart;
import com.bradaria.sdkplay.open.usual.info.User;
import com.bradaria.sdkplay.utils.DeviceUtils;
import com.bradaria.sdkplay.utils.GetCannelUtils;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.bradaria.sdkplay.view.PayDialog;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ICESDK {
    /**
     * Returns without any setup when isNet is true and either clientId or clientSecret is empty;
     * with isNet false, empty credentials are accepted. Every early return leaves mIsSDKInit
     * unchanged, so later login, pay and bind calls report SDK_NOT_INIT if it was never set.
     */
    public static synchronized void initsdk(Application app, String clientId, String clientSecret,String WxAppId,String WxAppSecret,String QQAppId,String QQAppKey,boolean isNet) {
        //参数为空时不进行初始化
        if (isNet && (clientId.equals("") || clientSecret.equals(""))) {
            return;
        }

        if (app == null) {
            return;
        }
        App.setAppContext(app);
        IceConfig.client_id = clientId;
        IceConfig.client_secret = clientSecret;
        // Saves the device token through PasswordUtils.saveLoginUserId; the cloud archive requests
        // read a login user id with getLoginUserId for their user_id parameter.
        PasswordUtils.saveLoginUserId(DeviceUtils.getDeviceToken(app));

        String channel = GetCannelUtils.getChannelName(app);
        // A non-empty channel name from GetCannelUtils replaces IceConfig.channel; null or ""
        // keeps the value already there.
        if (channel != null && !channel.equals("")) {
            IceConfig.channel = channel;
        }

        // mIsNet later decides whether doPay demands a logged-in user.
        IceConfig.mIsNet = isNet;
        TokenUtils.initToken();
        App.APP_ID=WxAppId;
        App.AppSecret=WxAppSecret;
        App.QQ_AppId=QQAppId;
        App.QQ_AppKey=QQAppKey;
        // The init flag is raised before the WX API is created and registered, and before the
        // launch event is reported.
        IceConfig.mIsSDKInit = true;
        /**
         * 初始化微信API
         */
        App.api = WXAPIFactory.createWXAPI(app, WxAppId,true);
        App.api.registerApp(WxAppId);
        ApiRequest.pageEvent("ice_launch","应用启动");
    }

    /**
     * 设置屏幕方向
     *
     * @param type 屏幕方向类型
     */
    public static void setScreenOrientation(ScreenOrientationType type) {
        // Records both that an orientation was chosen and which one; nothing here applies it to a
        // screen.
        IceConfig.isSetScreenOrientation = true;
        IceConfig.screenType = type;
    }

    /**
     * 设置是否调试模式
     *
     * @param isDebug
     */
    public static synchronized void setIsDebug(boolean isDebug) {
        IceConfig.isDebug = isDebug;
    }
    /*
     * 订单查询
     *
     */
    public static void queryOrders(QueryOrderCallback callback){
        ICESDKRequest.queryOrders(callback);
    }
    /*
    * 页面事件上报
     */
    public static void pageEvent(String eventId,String eventName){
        ApiRequest.pageEvent(eventId,eventName);
    }

    /**
     * @param act 需要用到的Activity，UI处理等
     * @param callback 回调函数
     */
    public static synchronized void doLogin(Activity act, LoginCallback callback) {
        // Without init, the callback gets "failed" with SDK_NOT_INIT and no state is touched.
        if (!IceConfig.mIsSDKInit) {
            callback.failed("failed", SDKStringConfig.SDK_NOT_INIT);
            return;
        }

        // The Activity and callback live in static ICESDKRequest fields, so each doLogin replaces
        // the ones stored by the previous call.
        ICESDKRequest.callLoginAct = act;
        ICESDKRequest.mLoginCallback = callback;

        boolean isThirdPartLogin = ThirdPart.isThirdPartLogin();

        //为第三方登陆的情况
        if (isThirdPartLogin) {
            ThirdPart.Type type = ThirdPart.getThirdPartType();
            LoadingDialog.show(act, SDKStringConfig.HINT_LOGIN_LOADING);
            IceConfig.isAutoLogin = true;

            ICESDKRequest.thirdPartLogin(type, "", "",0);
            return;
        }

        String userName = PasswordUtils.getLoginUserName();
        String userPassword = PasswordUtils.getLoginUserPassword();

        //没有当前登录用户时，取最后保存的用户自动登陆
        if (userName.equals("") || userPassword.equals("")) {
            List<User> us = PasswordUtils.queryUsers();
            if (us.size() > 0) {
                User th = us.get(us.size() - 1);
                userName = th.getUserName();
                userPassword = th.getPas();
                PasswordUtils.saveLoginUser(userName, userPassword);
            }
        }

        // Checked again after the fallback: if still empty, LoginActivity opens for manual entry;
        // otherwise the pair goes to ICESDKRequest.login behind a loading dialog with isAutoLogin
        // set.
        if (userName.equals("") || userPassword.equals("")) {
            Intent intent = new Intent();
            intent.setClass(act, LoginActivity.class);
            act.startActivity(intent);
        } else {
            LoadingDialog.show(act, SDKStringConfig.HINT_LOGIN_LOADING);
            IceConfig.isAutoLogin = true;
            ICESDKRequest.login(userName, userPassword);
        }

    }

    /**
     * Same choice as doLogin but with no Activity, dialog or saved-user fallback: only the
     * callback is stored, and missing current credentials lead to uniqueTouristLogin instead of a
     * login screen. isAutoLogin is not set here.
     */
    public static synchronized void doLoginNoDialog(LoginCallback callback) {

        if (!IceConfig.mIsSDKInit) {
            callback.failed("failed", SDKStringConfig.SDK_NOT_INIT);
            return;
        }

        ICESDKRequest.mLoginCallback = callback;

        boolean isThirdPartLogin = ThirdPart.isThirdPartLogin();

        //为第三方登陆的情况
        if (isThirdPartLogin) {
            ThirdPart.Type type = ThirdPart.getThirdPartType();
            ICESDKRequest.thirdPartLogin(type, "", "",0);
            return;
        }

        String userName = PasswordUtils.getLoginUserName();
        String userPassword = PasswordUtils.getLoginUserPassword();

        if (userName.equals("") || userPassword.equals("")) {
            ICESDKRequest.uniqueTouristLogin();
        } else {
            ICESDKRequest.login(userName, userPassword);
        }
    }

    /**
     * Init is checked first, then login, but login only matters when mIsNet is true, so with isNet
     * false the payment dialog opens without a logged-in user. On success the product fields and
     * callback go into IceConfig, and the same callback is attached to the PayDialog kept in
     * IceConfig.payDialog.
     */
    public static synchronized void doPay(Activity act, String productId,
                                          String productName, String productInfo, String productPrice, PayCallback callback) {

        if (!IceConfig.mIsSDKInit) {
            callback.failed("failed", SDKStringConfig.SDK_NOT_INIT);
        }
        else if (IceConfig.mIsNet && !ICESDKRequest.isLogined()) {
            callback.failed("failed", SDKStringConfig.USER_NOT_LOGIN);
        }
        else {
            IceConfig.productId = productId;
            IceConfig.productName = productName;
            IceConfig.productInfo = productInfo;
            IceConfig.productPrice = productPrice;
            IceConfig.callback = callback;
            IceConfig.payDialog = PayDialog.InitDialog(act).setCallback(callback).setPayName(productName).setPayInfo(productInfo).setPayPrice(productPrice);
            IceConfig.payDialog.show();
        }
    }

    /**
     * 绑定用户
     */
    public static synchronized void doBind(Activity act, BindCallback callback) {
        // Unlike doPay, a logged-in user is required whatever mIsNet is; the callback is stored in
        // ICESDKRequest.mBindCallback before BindActivity starts.
        if (!IceConfig.mIsSDKInit) {
            callback.failed("failed", SDKStringConfig.SDK_NOT_INIT);
        } else if (!ICESDKRequest.isLogined()) {
            callback.failed("failed", SDKStringConfig.USER_NOT_LOGIN);
        } else {
            ICESDKRequest.mBindCallback = callback;
            Intent intent = new Intent();
            intent.setClass(act, BindActivity.class);
            act.startActivity(intent);
        }
    }

    /**
     * A null callback means no request is sent at all. The order number and the current token from
     * TokenUtils are posted. A disconnect reports "-1001", and a reply missing outtradeno or paid
     * reports "-1000" with the exception text. Server failures pass their own code and message
     * through.
     */
    public static void queryPaid(String outtradeno, final IIceQueryPaid callback){
        if(callback != null) {
            RequestParams params = new RequestParams();
            params.put("outtradeno", outtradeno);
            params.put("access_token", TokenUtils.getToken());
            ApiRequest.queryOrderPaid(params, new HttpUtils.OnRequestCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onNetworkDisconnect() {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }

                @Override
                public void onSucc(JSONObject result) {

                    try {
                        // A null result ends without any callback being called.
                        if(result != null) {
                            OrderInfo order = new OrderInfo();
                            order.setOuttradeno(result.getString("outtradeno"));
                            // Only paid == 1 counts as paid: 1 gives true, while 0 or any other
                            // integer gives false.
                            order.setPaid(result.getInt("paid") == 1);
                            callback.secceed(order);
                        }
                    } catch (JSONException e) {
                        callback.failed("-1000", e.toString());
                    }

                }

                @Override
                public void onFailed(String errorNo, String errorMsg) {
                    callback.failed(errorNo, errorMsg);
                }
            });
        }
    }
}
