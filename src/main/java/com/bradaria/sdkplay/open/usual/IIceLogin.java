/*
 * Exposes account actions for the logged-in player: editing profile fields, opening a
 * nickname-editing dialog and reading the server clock. `modifyUserInfo` and `modifyNickname`
 * first check that the SDK is initialised and a user is logged in; if either check fails they show
 * a toast and return without touching the callback. `getServerTime` makes neither check.
 * `modifyUserInfo` hands the work to `modifyUserInfoRequest`, which attaches the bearer token as a
 * header, sends only the non-null fields and reports through the callback. Across these methods,
 * "-1000" marks a JSON parsing error and "-1001" marks a lost network connection.
 */
package com.bradaria.sdkplay.open.usual;

import android.content.Context;

import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.open.usual.callback.IIceModifyNickname;
import com.bradaria.sdkplay.open.usual.callback.IIceModifyUserInfo;
import com.bradaria.sdkplay.open.usual.callback.IIceServerTime;
import com.bradaria.sdkplay.utils.PasswordUtils;
import com.bradaria.sdkplay.utils.UiUtil;
import com.bradaria.sdkplay.view.LoadingDialog;
import com.bradaria.sdkplay.view.ModifyNicknameDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "unused" })
public class IIceLogin {

    

    /**
     * 修改用户信息.
     * 
     * @param nickname
     *            昵称;如果传空表示不修改用户昵称.
     * @param description
     *            个人描述.如果传空表示不修改个人描述信息.
     * @param phone
     *            手机号码.如果传空表示不修改手机号码.
     * @param mail
     *            邮箱.如果传空表示不修改邮箱.
     * @param avator_url
     *            用户头像url.如果传空表示不修改用户头像.
     * @param callback
     *            执行结果回调
     */
    public static void modifyUserInfo(String nickname,String description,String phone,String mail,String avator_url, final IIceModifyUserInfo callback) {
        // Initialisation is checked before login, so an uninitialised SDK reports SDK_NOT_INIT
        // even when nobody is logged in; on either early return the callback is never invoked.
        if (!IceConfig.mIsSDKInit) {
            UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
            return;
        }
        if (!ICESDKRequest.isLogined()) {
            UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
            return;
        }

        // Reaching here means both checks passed, so the private request can read the token and
        // the login user id.
        modifyUserInfoRequest(nickname,description,phone,mail,avator_url, callback);
    }
    
    
    /**
     * 修改用户昵称.
     */
    public static void modifyNickname(Context ctx, final IIceModifyNickname callbak) {
        if (!IceConfig.mIsSDKInit) {
            UiUtil.showToast(SDKStringConfig.SDK_NOT_INIT);
            return;
        }
        if (!ICESDKRequest.isLogined()) {
            UiUtil.showToast(SDKStringConfig.USER_NOT_LOGIN);
            return;
        }
        
        // The dialog receives the callback and this method returns right after showing it, so the
        // outcome reaches the caller only when the dialog reports it.
        ModifyNicknameDialog dialog = ModifyNicknameDialog.InitDialog(ctx)
                .setCallback(callbak);
        dialog.show();
        
    }
    
    
    /**
     * 获取服务器时间.
     */
    public static void getServerTime(final IIceServerTime callback){
        // Unlike the other two public methods, this sends the request without checking
        // initialisation or login.
        ApiRequest.getServerTime(new HttpUtils.OnRequestCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSucc(JSONObject result) {
                try {
                    // A missing or non-numeric "currentTime" throws JSONException, which is passed
                    // on as "-1000" with the exception text.
                    long serverTime = result.getLong("currentTime");
                    // Every callback use is null-guarded, so with a null callback the request
                    // still runs and its result is dropped.
                    if (callback != null) {
                        callback.succeed(serverTime);
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.failed("-1000", e.toString());
                    }
                }
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                if (callback != null) {
                    callback.failed(errorNo, errorMsg);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }
            
        });
        
    }
    

    /*
     *修改用户信息
     */
    private static void modifyUserInfoRequest(String nickname,
                                              String description, 
                                              String phone,
                                              String mail,
                                              String avator_url,
                                              final IIceModifyUserInfo callback) {
        // The header is rebuilt on each call, so it carries whatever token `TokenUtils` holds at
        // that moment, prefixed with "bearer ".
        String authorization = "bearer " + TokenUtils.getToken();
        HttpUtils.addHeader("Authorization", authorization);

        RequestParams param = new RequestParams();
        // `user_id` is always sent, while each other field is sent only when it is non-null. For
        // example, `nickname=null` leaves the key out, but `nickname=""` is sent as an empty
        // value.
        param.put("user_id", PasswordUtils.getLoginUserId());
        if (nickname != null) {
            param.put("nickname", nickname);
        }
        if (description != null) {
            param.put("description", description);
        }
        if (phone != null) {
            param.put("phone", phone);
        }
        if (mail != null) {
            param.put("mail", mail);
        }
        if (avator_url != null) {
            param.put("avator_url", avator_url);
        }
        ApiRequest.modifyUserInfo(param, new HttpUtils.OnRequestCallback() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                // The response body is ignored; success carries no data back.
                if (callback != null) {
                    callback.succeed();
                }
                // The loading dialog is closed after the callback on the success, failure and
                // disconnect paths, whichever of them runs.
                LoadingDialog.close();
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                // With no callback, a failure still reaches the user as a toast, while a success
                // stays silent.
                if (callback != null) {
                    callback.failed(errorNo, errorMsg);
                } else {
                    UiUtil.showToast(errorMsg);
                }
                LoadingDialog.close();
            }

            @Override
            public void onNetworkDisconnect() {
                if (callback != null) {
                    callback.failed("-1001",
                            SDKStringConfig.NETWORK_UNAVAILABLE);
                } else {
                    UiUtil.showToast(SDKStringConfig.NETWORK_UNAVAILABLE);
                }
                LoadingDialog.close();
            }

        });
    }

}
