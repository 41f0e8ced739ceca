/*
 * Routes account registration and phone verification requests to ApiRequest and maps each outcome
 * onto the public Callback the same way: JSON on success, the server's code and message on
 * failure, and "-1001" with the unavailable-network text when the connection drops. The
 * verification path has two steps: it first obtains a token through ICESDKRequest, then sends the
 * code request from inside that completion.
 */
package com.bradaria.sdkplay.net.vo;

import com.bradaria.sdkplay.config.SDKStringConfig;
import com.bradaria.sdkplay.net.ApiRequest;
import com.bradaria.sdkplay.net.HttpUtils;
import com.bradaria.sdkplay.net.ICESDKRequest;
import com.bradaria.sdkplay.net.TokenUtils;
import com.bradaria.sdkplay.open.api.callback.Callback;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public final class RegisterVo {
    
    /**
     * Registers with name, password and email; the values go to ApiRequest.ordinalRegister as
     * given.
     */
    public static void ordinalRegisterVo(String name, String pas, String email, final Callback callback) {
        ApiRequest.ordinalRegister(name, pas, email, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
    
    public static void getVerifyCodeVo(String countryCode, String number, final Callback callback) {
        // Country code and number are joined with no separator, so "86" and "12345" become the
        // credential "8612345"; any prefix such as a plus sign must come from the caller.
        final String credential = countryCode + number;
        // 匿名token应答之后再请求验证码，请求才带得上它
        ICESDKRequest.getVerifyCodeToken(new Runnable() {
            @Override
            public void run() {
                // Sets the Authorization header in bearer form, so a token "abc" is sent as
                // "bearer abc".
                HttpUtils.addHeader("Authorization", "bearer " + TokenUtils.getToken());
                RequestParams params = new RequestParams();
                // The type is fixed to phone; the joined number from above is the credential.
                params.put("type", "phone");
                params.put("credential", credential);
                ApiRequest.getVerifyCode(params, new HttpUtils.OnRequestCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSucc(JSONObject data) {
                        callback.succeed(data);
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        callback.failed(code, message);
                    }

                    @Override
                    public void onNetworkDisconnect() {
                        callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
                    }
                });
            }
        });
    }
    
    /**
     * Unlike getVerifyCodeVo, no country code is prepended here; phone is sent exactly as given.
     */
    public static void phoneRegisterVo(String phone, String pas, final Callback callback) {
        ApiRequest.phoneRegister(phone, pas, new HttpUtils.OnRequestCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSucc(JSONObject data) {
                callback.succeed(data);
            }

            @Override
            public void onFailed(String code, String message) {
                callback.failed(code, message);
            }

            @Override
            public void onNetworkDisconnect() {
                callback.failed("-1001", SDKStringConfig.NETWORK_UNAVAILABLE);
            }
        });
    }
    
}
