/*
 * Wraps the account endpoints of ApiRequest. Each method builds RequestParams from its arguments,
 * the stored TokenUtils token and IceConfig values, sends one request, and turns the HttpUtils
 * callback into succeed or failed on the caller's Callback. Login saves the returned tokens
 * through TokenUtils before handing back the user object. Both tourist methods first create an
 * account and then feed the returned username and password into loginVo, so their final result is
 * a normal login result. Server error codes pass through unchanged, a success reply missing an
 * expected field becomes -1000, and a lost network becomes -1001.
 */
package com.bradaria.sdkplay.net.vo;

import com.bradaria.sdkplay.App;
import com.bradaria.sdkplay.config.IceConfig;
import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.open.api.ThirdPart;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.bradaria.sdkplay.utils.DeviceUtils;
import com.bradaria.sdkplay.utils.GetCannelUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own: every method is static and every result reaches the caller only
 * through the Callback argument.
 */
public final class LoginVo {
    /**
     * 登入口
     * @param userName
     * @param password
     * @param callback
     */
    public static void loginVo(String userName, String password, final Callback callback){
        // Checking here, before any request is sent, means a null callback fails at once rather
        // than after the network round trip, and the anonymous handlers below can call callback
        // without checks.
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        ApiRequest.login(userName, password, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                // Stays null until the last read succeeds; on any JSONException the method returns
                // before succeed, so succeed never receives null from this path.
                JSONObject user = null;
                try {
                    // The three token values are stored one after another before user is read, so
                    // a reply that has tokens but no user object still updates TokenUtils while
                    // the caller gets failed with -1000.
                    TokenUtils.setToken(result.getString("access_token"));
                    TokenUtils.setRefreshToken(result.getString("refresh_token"));
                    TokenUtils.setTokenUselessTime(result.getLong("expires_in"));
                    TokenUtils.setNewTokenTime();
                    user = result.getJSONObject("user");
                } catch (JSONException e) {
                    // -1000 marks a success reply that could not be read; e.toString() carries the
                    // name of the missing or mistyped key.
                    callback.failed("-1000", e.toString());
                    return;
                }
                // The caller receives only the nested user object; the token fields are kept in
                // TokenUtils and are not passed on.
                callback.succeed(user);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                // Server error codes and messages are forwarded as they arrive.
                callback.failed(errorNo, errorMsg);
            }

            @Override
            public void onNetworkDisconnect() {
                // -1001 with the shared NETWORK_UNAVAILABLE text is the disconnect code used by
                // every method in this file.
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }

        });
    }

    /**
     *  创建游客身份
     * @param callback
     */
    public static void touristLoginVo(final Callback callback){
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        // The device token, channel name and whatever access token is currently stored go with the
        // request; IceConfig.client_id is sent twice, as client_id and as game_id.
        RequestParams param = new RequestParams();
        param.put("device_id", DeviceUtils.getDeviceToken(App.getAppContext()));
        param.put("client_id", IceConfig.client_id);
        param.put("channel", GetCannelUtils.getChannelName(App.getAppContext()));
        param.put("access_token", TokenUtils.getToken());
        param.put("game_id", IceConfig.client_id);

        // A successful reply must carry both username and password, which are then used to log in.
        ApiRequest.createTourist(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                // These empty defaults never reach loginVo, because a failed read returns first.
                String username = "";
                String password = "";
                try {
                    username = result.getString("username");
                    password = result.getString("password");
                } catch (JSONException e) {
                    callback.failed("-1000", e.toString());
                    return;
                }
                // Chains into a second request with the same callback, so the caller's succeed
                // gets the user object from login and a login failure reaches the same failed
                // handler.
                loginVo(username, password, callback);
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
     * Uses the same createTourist endpoint and follow-up login as touristLoginVo, but sends no
     * client_id or access_token and adds login_type "stang_along".
     */
    public static void uniqueTouristLogin(final Callback callback){
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        RequestParams param = new RequestParams();
        param.put("device_id", DeviceUtils.getDeviceToken(App.getAppContext()));
        param.put("channel", GetCannelUtils.getChannelName(App.getAppContext()));
        param.put("login_type", "stang_along");
        param.put("game_id", IceConfig.client_id);

        ApiRequest.createTourist(param, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                String username = "";
                String password = "";
                try {
                    username = result.getString("username");
                    password = result.getString("password");
                } catch (JSONException e) {
                    callback.failed("-1000", e.toString());
                    return;
                }
                // As in touristLoginVo, the final outcome comes from the chained loginVo call
                // rather than from the account-creation reply.
                loginVo(username, password, callback);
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
     * 用户信息修改（昵称，签名，手机号，email）
     * @param userId
     * @param nickname
     * @param description
     * @param phone
     * @param mail
     * @param callback
     */
    public static void modifyUserInfoVo(String userId, String nickname, String description, String phone, String mail, final Callback callback){
        if (callback == null)
            throw new IllegalArgumentException("callback is null.");
        // access_token and user_id are always sent; the four profile fields are sent only when not
        // null.
        RequestParams params = new RequestParams();
        params.put("access_token", TokenUtils.getToken());
        params.put("user_id", userId);
        // A null argument leaves the key out of the request, while an empty string is still sent
        // as an empty value.
        if (nickname != null) {
            params.put("nickname", nickname);
        }
        if (description != null) {
            params.put("description", description);
        }
        if (phone != null) {
            params.put("phone", phone);
        }
        if (mail != null) {
            params.put("mail", mail);
        }

        // The raw server reply is handed to the caller without parsing.
        ApiRequest.modifyUserInfo(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                if (callback != null) {
                    callback.succeed(result);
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

    /**
     * 服务器时间查询
     * @param callback
     */
    public static void getServerTimeVo(final Callback callback){
        if (null == callback) {
            throw new IllegalArgumentException("callback is null.");
        }
        // Takes no parameters, and the reply JSONObject is passed through unchanged.
        ApiRequest.getServerTime(new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                callback.succeed(result);
            }

            @Override
            public void onFailed(String errorNo, String errorMsg) {
                if (null != callback) {
                    callback.failed(errorNo, errorMsg);
                }
            }

            @Override
            public void onNetworkDisconnect() {
                if (null != callback) {
                    callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                }
            }
        });
    }

    /**
     * 密码修改
     * @param userId
     * @param oldPas
     * @param newPas
     * @param callback
     */
    public static void modifyPasVo(String userId, String oldPas, String newPas, final Callback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // The user is identified by user_id together with the stored access token; both old and
        // new passwords are sent as given.
        RequestParams params = new RequestParams();
        params.put("access_token", TokenUtils.getToken());
        params.put("old_password", oldPas);
        params.put("new_password", newPas);
        params.put("user_id", userId);
        ApiRequest.modifyPas(params, new HttpUtils.OnRequestCallback() {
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
     * 绑定邮箱
     * @param userId
     * @param email
     * @param pas
     * @param callback
     */
    public static void bindEmailVo(String userId, String email, String pas, final Callback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // Sends the new mail address and the account password with user_id; the reply is passed
        // through unchanged.
        RequestParams params = new RequestParams();
        params.put("access_token", TokenUtils.getToken());
        params.put("mail", email);
        params.put("password", pas);
        params.put("user_id", userId);
        ApiRequest.bindEmail(params, new HttpUtils.OnRequestCallback() {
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
     * 绑定手机
     * @param userId
     * @param phoneNumber
     * @param password
     * @param callback
     */
    public static void bindPhoneVo(String userId, String phoneNumber, String password, final Callback callback){
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // Same shape as bindEmailVo, with the phone number under the key phone.
        RequestParams params = new RequestParams();
        params.put("access_token", TokenUtils.getToken());
        params.put("phone", phoneNumber);
        params.put("password", password);
        params.put("user_id", userId);
        ApiRequest.bindPhone(params, new HttpUtils.OnRequestCallback() {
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
     * 重置手机
     * @param userName
     * @param phoneNumber
     * @param password
     * @param callback
     */
    public static void resetPhoneVo(String userName, String phoneNumber, String password, final Callback callback) {
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // Unlike the bind methods, the account is named by username rather than user_id, and type
        // is fixed to "change_by_phone".
        RequestParams params = new RequestParams();
        params.put("access_token", TokenUtils.getToken());
        params.put("phone", phoneNumber);
        params.put("password", password);
        params.put("type", "change_by_phone");
        params.put("username", userName);
        ApiRequest.resetPhone(params, new HttpUtils.OnRequestCallback() {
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
     * 重置邮箱
     * @param email
     * @param callback
     */
    public static void resetEmailVo(String email, final Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is null.");
        }
        // Sends only the mail address with the token, client_id and type "change_by_mail"; no user
        // name or id is included.
        RequestParams params = new RequestParams();
        params.put("access_token", TokenUtils.getToken());
        params.put("mail", email);
        params.put("type", "change_by_mail");
        params.put("client_id", IceConfig.client_id);
        ApiRequest.resetEmail(params, new HttpUtils.OnRequestCallback() {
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
     * 第三方登入
     * @param type
     * @param openId
     * @param nickname
     * @param avatarUrl
     * @param sex
     * @param callback
     */
    public static void thirdPartLoginVo(final ThirdPart.Type type, String openId, String nickname, String avatarUrl, int sex, final Callback callback) {
        if (null == callback)
            throw new IllegalArgumentException("callback is null.");
        // Uses no stored token; the request carries client_id, client_secret and grant_type
        // "client_credentials", with type "thirdpart".
        RequestParams params = new RequestParams();
        params.put("client_id", IceConfig.client_id);
        params.put("client_secret", IceConfig.client_secret);
        params.put("grant_type", "client_credentials");
        params.put("type", "thirdpart");
        // ThirdPart.getThirdPartName turns the enum into the value the server receives as
        // thirdpart_type.
        params.put("thirdpart_type", ThirdPart.getThirdPartName(type));
        // The third-party open id is sent under the key user_id.
        params.put("user_id", openId);
        params.put("nickname", nickname);
        // The avatar URL goes under the key avator_url, and sex is sent as an int.
        params.put("avator_url", avatarUrl);
        params.put("sex", sex);
        ApiRequest.thirdPartLogin(params, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject result) {
                // Unlike loginVo, nothing is written to TokenUtils here; the whole reply goes to
                // the caller.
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

}
